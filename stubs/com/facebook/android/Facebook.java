// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here). authorize()
// starts a sign-in screen for a result; that screen is the host's part, and its result comes
// back through authorizeCallback(). dialog() posts at once when the session is valid.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

public class Facebook
{
	public static final int AUTHORIZE_REQUEST_CODE = 32665;
	public static final String AUTHORIZE_ACTION = "com.facebook.android.AUTHORIZE";

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private DialogListener authorizeListener;

	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Facebook(String appId)
	{
		this.appId = appId;
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	/** Absolute time in ms; 0 means the token does not expire. */
	public void setAccessExpires(long time)
	{
		accessExpires = time;
	}

	public long getAccessExpires()
	{
		return accessExpires;
	}

	public boolean isSessionValid()
	{
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, DialogListener listener)
	{
		Session.setActiveSession(new Session(AUTHORIZE_REQUEST_CODE));
		authorizeListener = listener;
		Intent intent = new Intent(AUTHORIZE_ACTION).putExtra("client_id", appId);
		activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != AUTHORIZE_REQUEST_CODE || authorizeListener == null)
			return;
		if (resultCode != Activity.RESULT_OK)
		{
			authorizeListener.onCancel();
			return;
		}
		Bundle values = data == null ? null : data.getExtras();
		if (values == null)
			values = new Bundle();
		String token = values.getString("access_token");
		if (token == null)
		{
			authorizeListener.onFacebookError(new FacebookError(values.getString("error")));
			return;
		}
		Object expiresIn = values.get("expires_in");
		long seconds = expiresIn == null ? 0 : Long.parseLong(expiresIn.toString());
		setAccessToken(token);
		setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000);
		authorizeListener.onComplete(values);
	}

	/** The feed post: fails without a valid session, else completes at once with the post's id. */
	public void dialog(Context context, String action, Bundle params, DialogListener listener)
	{
		if (!isSessionValid())
		{
			listener.onFacebookError(new FacebookError("No valid session for " + action));
			return;
		}
		Bundle values = new Bundle();
		values.putString("post_id", appId + "_" + System.currentTimeMillis());
		listener.onComplete(values);
	}
}
