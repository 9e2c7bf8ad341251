// Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt here): it only knows
// which sign-in request it belongs to.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session
{
	private static Session activeSession;
	private final int requestCode;

	public Session(int requestCode)
	{
		this.requestCode = requestCode;
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	/** Answers whether the result is for this session's sign-in request. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		return requestCode == this.requestCode;
	}
}
