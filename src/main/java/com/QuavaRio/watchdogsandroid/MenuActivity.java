/*
 * Shows the menu layout, loads any saved Facebook access token and expiry from private preferences
 * into a Facebook object, and lets the click handler either log in or, once the session is valid,
 * open a feed dialog. A completed post starts loadedtimer, which chains one CountDownTimer after
 * another: each finish raises percentage and cycles tracker, then schedules the next call with a
 * delay built from both, until 99 closes the activity. onActivityResult passes the login result to
 * both the active Session and the Facebook object.
 */
package com.QuavaRio.watchdogsandroid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class MenuActivity extends Activity
{
	TextView facebook;
	TextView loaded;
	Facebook fb;
	SharedPreferences mGamePrefs;
	SharedPreferences.Editor editor;
	public static final String GAME_PREFERENCES = "GamePrefs";
	int percentage;
	int tracker;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        
        percentage = 0;
        tracker = 0;
        facebook = findViewById(R.id.facebook);
        loaded = findViewById(R.id.loaded);
        
        // Functions that store a login cookie on the device so it's easier to authorize facebook from now on
        mGamePrefs = getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);
        editor = mGamePrefs.edit();
       
        // Grabs the app id and starts application
        fb = new Facebook(getString(R.string.APP_ID));
        
        // Checks for pre-existing access_token when loading
        String access_token = mGamePrefs.getString("access_token", null);
        // An expiry of 0 means nothing was stored, so it is skipped below, as a null token is.
        long access_expires = mGamePrefs.getLong("access_expires", 0);
         
        if( access_token != null)
            fb.setAccessToken(access_token);
        if( access_expires != 0)
            fb.setAccessExpires(access_expires);
    }
    private void loadedtimer(int delay, int interval)
    {    	
		loaded.setText(Integer.toString(percentage)+"%");
		// The label always shows the current value first; the listed percentages replace the
		// passed delay with a long pause of 30 or 25 seconds.
		if (percentage == 7 || percentage == 17 || percentage == 23 || percentage == 36)
			delay = 30000;
		else if (percentage == 41 || percentage == 53 || percentage == 54 || percentage == 55 || percentage == 62 || percentage == 68 || percentage == 73)
			delay = 25000;
		else if (percentage == 99)
		{
			// At 99 the activity closes and no timer is started, which ends the chain.
			finish();
			return;
		}
		
    	// onTick does nothing. Only onFinish matters, and it fires after delay ms.
    	new CountDownTimer(delay, interval) // Like pauses for a couple seconds, while momentarily making things appear to be happening in the loaded point
		{
			@Override
			public void onTick(long millisUntilFinished) {}			
			@Override
			public void onFinish() 
			{
				// Tracker cycles 1, 2, 0, so the next delay is percentage*1000 times 7, 4 or 10:
				// starting from 0 gives 1*1000*7 = 7000 ms, then 2*1000*4 = 8000 ms, then
				// 3*1000*10 = 30000 ms.
				tracker++;
				percentage++;
				if (tracker > 2)
					tracker = 0;
				
				// loaded timer, so the "loading..." thing at the top right of every Watch Dogs game is actually useful!
				loadedtimer(percentage*1000*(10-tracker*3), 1000);
			}
		}.start();    	
    
    }
 
    public void onClick(View v)
    {
        // With no valid session the click logs in first; with one it opens the feed dialog.
        if(!fb.isSessionValid())
        	fb.authorize(this, new Facebook.DialogListener()
        	{
                @Override
                public void onComplete(Bundle values)
                {
                    // Calling onClick again with the now valid session goes straight to the feed
                    // dialog. The token and expiry are then saved so onCreate can restore them
                    // next time.
                    onClick(facebook); // Calls the function off onClick
     
                    // Stores access_token here
                    editor.putString("access_token", fb.getAccessToken());
                    editor.putLong("access_expires", fb.getAccessExpires());
                    editor.commit();
                }

                @Override
                public void onCancel()
                {
                    Toast.makeText(MenuActivity.this, "Facebook login cancelled", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(DialogError e)
                {
                    Toast.makeText(MenuActivity.this, "Sorry, theres an error...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFacebookError(FacebookError e)
                {
                    Toast.makeText(MenuActivity.this, "Sorry, theres an error...", Toast.LENGTH_SHORT).show();
                }
            });
        else
        {
            Bundle params = new Bundle();
            params.putString("caption", "Play Watch Dogs on Android");
            params.putString("description", "I am playing Watch Dogs on my phone. Check it out at the GooglePlay Store");
            params.putString("link", "https://play.google.com/store/apps/details?id=com.QuavaRio.watchdogsandroid");
            params.putString("name", "Watch Dogs");
            params.putString("picture", "http://game-icons.example/resources/icon.png");
            // Only a completed post starts the loading counter; cancel and both error callbacks do
            // nothing.
            fb.dialog(MenuActivity.this, "feed", params, new Facebook.DialogListener()
			{
				
				@Override
				public void onFacebookError(FacebookError e) {}
				
				@Override
				public void onError(DialogError e) {}
				
				@Override
				public void onComplete(Bundle values)
				{
					// Starting loaded percentages when player posts something on Facebook.
					loadedtimer(1000,1000);
				}
				
				@Override
				public void onCancel(){}
			});
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the Session and the Facebook object get the result, so the login started in onClick
        // can finish.
        Session.getActiveSession().onActivityResult(MenuActivity.this, requestCode, resultCode, data);
        fb.authorizeCallback(requestCode, resultCode, data);
    }
}
