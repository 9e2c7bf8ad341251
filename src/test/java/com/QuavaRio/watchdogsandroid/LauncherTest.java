/*
 * Checks the manifest's launcher entries: it asks the package manager for this package's
 * MAIN/LAUNCHER activities, starts each one through its full lifecycle with the launcher's intent,
 * and expects exactly GameScreen and MenuActivity to come up with a shown window.
 */
package com.QuavaRio.watchdogsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts each activity that the manifest gives the launcher, as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	@Test
	public void launcherStartsMenuAndGame() throws Exception
	{
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<String> started = new ArrayList<String>();
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0))
		{
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// The launcher's action and category plus an explicit component, matching what a
			// launcher tap sends.
			Activity activity = Robolectric.buildActivity(type, new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
			assertTrue(activity.getWindow().getDecorView().isShown());
			started.add(activity.getClass().getSimpleName());
		}
		// Sorted because queryIntentActivities gives no fixed order.
		Collections.sort(started);
		assertEquals(List.of("GameScreen", "MenuActivity"), started);
	}
}
