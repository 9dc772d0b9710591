/*
 * Checks MainActivity and the simple screens under Robolectric. Online, it asks for the splash and
 * registers three labelled tabs; offline, it registers none. The splash closes between 1.9 and 2.1
 * seconds, the video and info tabs render from their tab intents, and Back asks before finishing.
 * Robolectric starts no tab or splash by itself, so each is built by hand from the intent
 * MainActivity recorded. The main looper is idled after clicks and delays so that posted work runs
 * before the asserts.
 */
package com.elletra.schedule.ftisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elletra.schedule.ftisland.appInfo.AppInfoActivity;
import com.elletra.schedule.ftisland.schedule.ScheduleActivity;
import com.elletra.schedule.ftisland.video.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * getSpecByTag gives null for a tag that was never added, so this throws for an offline
	 * MainActivity.
	 */
	private static Intent tabIntent(MainActivity main, String tag) {
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag))
				.getContentAsIntent();
	}

	@Test
	public void onlineAsksForTheSplashAndAddsThreeTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The splash intent is only recorded; nothing in this test builds it.
		assertEquals(SplashActivity.class.getName(), shadowOf(main)
				.getNextStartedActivity().getComponent().getClassName());
		TabHost tabHost = main.getTabHost();
		String[] tags = { "tab1", "tab2", "tab3" };
		int[] titles = { R.string.title_section1, R.string.title_section2,
				R.string.title_section3 };
		Class<?>[] activities = { ScheduleActivity.class, StartActivity.class,
				AppInfoActivity.class };
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tags[i]);
			// Each tab's indicator is a custom view whose textView holds the label.
			TextView label = (TextView) shadowOf(spec).getIndicatorAsView()
					.findViewById(R.id.textView);
			assertEquals(main.getString(titles[i]), label.getText().toString());
			assertEquals(activities[i].getName(), tabIntent(main, tags[i])
					.getComponent().getClassName());
		}
	}

	@Test
	public void offlineAddsNoTabs() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity check fail before MainActivity is built; a
		// missing tab1 stands for no tabs at all.
		shadowOf(cm).setActiveNetworkInfo(null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertNull(shadowOf(main.getTabHost()).getSpecByTag("tab1"));
	}

	@Test
	public void splashClosesItselfAfterTwoSeconds() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		// 1900 ms falls short of the 2000 ms delay and 200 ms more passes it, which pins the
		// finish between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void videoAndAppInfoTabsOpenFromTheirTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		Activity video = Robolectric.buildActivity(StartActivity.class,
				tabIntent(main, "tab2")).setup().get();
		// The first child under the video screen's content frame is expected to be the TextView
		// with the tab title.
		ViewGroup content = (ViewGroup) video.findViewById(android.R.id.content);
		assertEquals(video.getString(R.string.title_section2),
				((TextView) content.getChildAt(0)).getText().toString());
		Activity info = Robolectric.buildActivity(AppInfoActivity.class,
				tabIntent(main, "tab3")).setup().get();
		// Depends on the version string resource and on the versionName of the test build, which
		// together give 'Version 1.0'.
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.version))
				.getText().toString());
	}

	@Test
	public void backAsksBeforeExitOnMainAndOnTabs() {
		Activity[] activities = {
				Robolectric.buildActivity(MainActivity.class).setup().get(),
				Robolectric.buildActivity(StartActivity.class).setup().get(),
				Robolectric.buildActivity(AppInfoActivity.class).setup().get() };
		// Each activity must first survive no, since once it is finished it can't check no again.
		for (Activity activity : activities) {
			activity.onBackPressed();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertFalse(activity.isFinishing());

			activity.onBackPressed();
			// The dialog is fetched again because each Back builds a new one.
			ShadowAlertDialog.getLatestAlertDialog()
					.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		}
	}
}
