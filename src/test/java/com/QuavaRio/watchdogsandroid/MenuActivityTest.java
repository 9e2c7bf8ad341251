/*
 * Tests the menu's facebook button. With a valid stored token it posts at once and shows a loading
 * percentage; otherwise it starts a sign-in activity for a result, stores the returned token, or
 * shows a toast on failure. The percentage then advances on main-looper timers with uneven waits.
 */
package com.QuavaRio.watchdogsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest
{
	private SharedPreferences prefs()
	{
		// The same preferences the activity uses, so a test can store a token before the activity
		// is built.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MenuActivity.GAME_PREFERENCES, Activity.MODE_PRIVATE);
	}

	private MenuActivity tap()
	{
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.facebook).performClick();
		return menu;
	}

	/** Runs the clock in 100 ms steps: one long idleFor would start every timer late. */
	private void idle(long ms)
	{
		// For example, idle(29900) advances the clock in 299 steps of 100 ms.
		for (long t = 0; t < ms; t += 100)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void storedLoginPostsAtOnce()
	{
		// An expiry one minute ahead keeps the session valid, so no sign-in screen starts and the
		// post completes, showing 0%.
		prefs().edit().putString("access_token", "stored").putLong("access_expires", System.currentTimeMillis() + 60000).commit();
		MenuActivity menu = tap();
		assertNull(shadowOf(menu).getNextStartedActivityForResult());
		assertEquals("0%", menu.loaded.getText().toString());
	}

	@Test
	public void signInStoresTheTokenAndPosts()
	{
		MenuActivity menu = tap();
		IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
		long before = System.currentTimeMillis();
		shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "new").putExtra("expires_in", "3600"));
		assertEquals("new", prefs().getString("access_token", null));
		long expires = prefs().getLong("access_expires", 0);
		// An expires_in of "3600" seconds becomes 3,600,000 ms after the current time; the 1 s
		// tolerance covers the time between before and the callback.
		assertEquals(before + 3600000, expires, 1000);
		assertEquals("0%", menu.loaded.getText().toString());
	}

	@Test
	public void cancelledOrFailedSignInShowsAToast()
	{
		MenuActivity menu = tap();
		Intent signIn = shadowOf(menu).getNextStartedActivityForResult().intent;
		shadowOf(menu).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		assertEquals("Facebook login cancelled", ShadowToast.getTextOfLatestToast());
		shadowOf(menu).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		assertEquals("Sorry, theres an error...", ShadowToast.getTextOfLatestToast());
		// Neither failure posts, so the loading text stays empty.
		assertEquals("", menu.loaded.getText().toString());
	}

	@Test
	public void loadingPercentageClimbsWithItsPauses()
	{
		// Only a token is stored, with no expiry; the test expects that to count as a valid
		// session.
		prefs().edit().putString("access_token", "stored").commit();
		MenuActivity menu = tap();
		idle(1000);
		assertEquals("1%", menu.loaded.getText().toString());
		idle(7000);
		assertEquals("2%", menu.loaded.getText().toString());
		// 3% waits 30 s, 4% 28 s, 5% 20 s, 6% 60 s; 7% would wait 49 s but holds the fixed 30 s.
		idle(8000 + 30000 + 28000 + 20000 + 60000);
		assertEquals("7%", menu.loaded.getText().toString());
		idle(29900);
		assertEquals("7%", menu.loaded.getText().toString());
		idle(100);
		// The 100 ms split pins the change to exactly 30 s after 7% appeared.
		assertEquals("8%", menu.loaded.getText().toString());
	}
}
