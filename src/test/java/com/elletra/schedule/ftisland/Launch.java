/*
 * Drives the whole app in one Robolectric test. It starts ScheduleSite on a free port, points
 * schedule.url at it and builds MainActivity. It then builds the splash and each tab's activity
 * from the intents MainActivity recorded, because Robolectric only records started activities. The
 * schedule tab is polled until its rows exist before they are printed; the other tabs print the
 * text of their content view.
 */
package com.elletra.schedule.ftisland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elletra.schedule.ftisland.schedule.ScheduleActivity;
import com.elletra.schedule.ftisland.schedule.ScheduleActivityTest;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import site.ScheduleSite;

/**
 * The start: does Android's part as the app's host, against the schedule site stand-in serving
 * stubs/site/sample.txt (or -Dschedule.data=FILE), and prints what the screens show.
 * mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		ScheduleSite site = new ScheduleSite(0, Paths.get(System.getProperty(
				"schedule.data", "stubs/site/sample.txt")));
		// Set before MainActivity is built, so the tabs built later see it; the trailing ? leaves
		// what follows to become the query that ScheduleSite reads year and month from.
		System.setProperty("schedule.url", "http://127.0.0.1:" + site.getPort() + "/?");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getNextStartedActivity takes the splash intent off Robolectric's queue of started
		// activities.
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		System.out.println("Splash: " + texts(splash.findViewById(android.R.id.content)));
		// Advancing the main looper by two seconds runs the splash's delayed finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("Splash closed: " + splash.isFinishing());
		System.out.println("Title: " + texts(main.findViewById(R.id.app_title)));

		for (String tag : new String[] { "tab1", "tab2", "tab3" }) {
			TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
			Intent intent = shadowOf(spec).getContentAsIntent();
			// The class comes from each tab's content intent, so the loop follows whatever
			// activity MainActivity wired to the tag.
			Activity tab = Robolectric.buildActivity(Class.forName(intent.getComponent()
					.getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Tab " + texts(shadowOf(spec).getIndicatorAsView()) + ":");
			if (tab instanceof ScheduleActivity) {
				// waitForRows gives up after about ten seconds, and the list is then printed as it
				// stands.
				ListView list = ScheduleActivityTest.waitForRows((ScheduleActivity) tab);
				System.out.println("  " + texts(tab.findViewById(R.id.now_month)));
				for (int i = 0; i < list.getChildCount(); i++) {
					System.out.println("  " + texts(list.getChildAt(i)));
				}
			} else {
				System.out.println("  " + texts(tab.findViewById(android.R.id.content)));
			}
		}
		site.stop();
	}

	// The texts that a view and those inside it show, in layout order.
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder shown = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			// Empty texts add no separator: children 'A', '' and 'B' give 'A | B'.
			shown.append(shown.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
		}
		return shown.toString();
	}
}
