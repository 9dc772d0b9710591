/*
 * Tests the schedule tab against a ScheduleSite that is started on a free port before each test
 * and stopped after it. The site is fed three entries in the current month, two on the 5th and one
 * on the 20th. Fetches finish off the main thread, so the helpers sleep and idle the main looper
 * until rows appear and the pre arrow is enabled again; the arrows stay off while a fetch runs.
 * The cases cover the row fields, stepping over the year end, the single no-schedule row, a page
 * without dates, and going offline.
 */
package com.elletra.schedule.ftisland.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elletra.schedule.ftisland.R;

import java.io.File;
import java.nio.file.Files;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.ScheduleSite;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	/**
	 * Month header as a four-digit year, a dot, a space and a two-digit month.
	 */
	private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy. MM");
	private final YearMonth now = YearMonth.now();
	private ScheduleSite site;

	@Before
	public void startSite() throws Exception {
		// Same prefix as the site's date field, so every line falls in the current month.
		String day = now.format(DateTimeFormatter.ofPattern("yyyy.MM."));
		File data = File.createTempFile("schedule", ".txt");
		data.deleteOnExit();
		// The site splits each line into date, type and the rest. The bracketed time is expected
		// back as its own field, and the escaped &, quotes and angle brackets as plain text.
		Files.write(data.toPath(), Arrays.asList(
				day + "05 LIVE [19:00] Winter concert",
				day + "05 TV Talk show",
				day + "20 EVENT [10:00] Q&A \"Fans\" <day>"));
		site = new ScheduleSite(0, data.toPath());
		// Set before the test builds any activity, so the first fetch goes to this site.
		System.setProperty("schedule.url", "http://127.0.0.1:" + site.getPort() + "/?");
	}

	@After
	public void stopSite() {
		site.stop();
		System.clearProperty("schedule.url");
	}

	// Polls the main looper until the rows are built, which re-enables the arrows.
	public static ListView waitForRows(ScheduleActivity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Up to 200 polls of 50 ms, about ten seconds, after which the list is returned as is and
		// the caller's asserts fail. Rows alone are not enough: the previous month's rows remain
		// while a fetch runs with the arrows off.
		for (int i = 0; i < 200 && !(list.getChildCount() > 0
				&& activity.findViewById(R.id.pre).isEnabled()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	// Polls the main looper until the fetch has ended, which re-enables the arrows.
	private static void waitForArrows(ScheduleActivity activity) throws InterruptedException {
		for (int i = 0; i < 200 && !activity.findViewById(R.id.pre).isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(ScheduleActivity activity, int id) {
		View arrow = activity.findViewById(id);
		long time = SystemClock.uptimeMillis();
		// A down and an up at one spot and time make a tap through the view's touch handling.
		arrow.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
		arrow.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String month(ScheduleActivity activity) {
		return ((TextView) activity.findViewById(R.id.now_month)).getText().toString();
	}

	@Test
	public void rowsShowTheMonthsEntries() throws Exception {
		ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		ListView list = waitForRows(activity);

		assertEquals(now.format(SHOWN), month(activity));
		// The two entries on the 5th stay separate rows, in file order.
		assertEquals(3, list.getChildCount());
		String[][] rows = {
				{ "LIVE", "19:00", "Winter concert" },
				{ "TV", "", "Talk show" },
				{ "EVENT", "10:00", "Q&A \"Fans\" <day>" } };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(String.valueOf(now.getYear()), text(row, R.id.item_year));
			// With month 07, the first two rows show '07.05' and the last shows '07.20'.
			assertEquals(now.format(DateTimeFormatter.ofPattern("MM.")) + (i < 2 ? "05" : "20"),
					text(row, R.id.item_date));
			assertEquals(rows[i][0], text(row, R.id.item_mark));
			assertEquals(rows[i][1], text(row, R.id.item_time));
			assertEquals(rows[i][2], text(row, R.id.item_content));
		}
	}

	@Test
	public void arrowsStepTheMonthAcrossTheYearAndWaitForTheRows() throws Exception {
		ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		waitForRows(activity);

		// Next up to January of the following year, then back one month.
		int steps = 13 - now.getMonthValue();
		// From month 11, steps is 2: next shows 12, then January of the next year, and pre returns
		// to 12. From month 12, one step reaches January.
		for (int k = 1; k <= steps; k++) {
			step(activity, R.id.next, now.plusMonths(k));
		}
		step(activity, R.id.pre, now.plusMonths(steps - 1));
	}

	private void step(ScheduleActivity activity, int arrow, YearMonth shown)
			throws InterruptedException {
		tap(activity, arrow);
		// The header changes on the tap itself, before the fetch returns, while both arrows stay
		// off until the fetch ends.
		assertEquals(shown.format(SHOWN), month(activity));
		assertFalse(activity.findViewById(R.id.pre).isEnabled());
		assertFalse(activity.findViewById(R.id.next).isEnabled());
		waitForRows(activity);
		assertTrue(activity.findViewById(R.id.next).isEnabled());
	}

	@Test
	public void emptyMonthAndFailedFetchShowTheNoScheduleRow() throws Exception {
		ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		waitForRows(activity);
		String noSchedule = activity.getString(R.string.no_schedule);

		// The data file has nothing for the previous month, so the site answers with one li
		// without a class.
		tap(activity, R.id.pre);
		// Until the main thread takes the fetched rows, the list and its adapter agree.
		Thread.sleep(300);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		list = waitForRows(activity);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(noSchedule, text(list.getChildAt(0), R.id.item_nocontent));

		tap(activity, R.id.next);
		assertEquals(3, waitForRows(activity).getAdapter().getCount());

		// With the site gone, the last month's rows are not shown again.
		site.stop();
		tap(activity, R.id.next);
		list = waitForRows(activity);
		// The failed fetch also ends in the single no-schedule row instead of keeping the three
		// rows.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(noSchedule, text(list.getChildAt(0), R.id.item_nocontent));
	}

	@Test
	public void pagesWithoutEntriesOrDatesLeaveTheArrowsWorking() throws Exception {
		File page = File.createTempFile("page", ".html");
		page.deleteOnExit();
		Files.write(page.toPath(), Arrays.asList("<ul></ul>"));
		// A file URL gives the same page, which the test writes, for every month, with no
		// ScheduleSite involved.
		System.setProperty("schedule.url", page.toURI() + "?");

		ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		// A ul without any li still gives the no-schedule row.
		ListView list = waitForRows(activity);
		assertEquals(activity.getString(R.string.no_schedule),
				text(list.getChildAt(0), R.id.item_nocontent));

		// An li without its date gives no row, and the arrows work again all the same.
		Files.write(page.toPath(), Arrays.asList("<ul><li class=\"day\"><span>TV</span>"
				+ "<table><tr><td></td><td>Show</td></tr></table></li></ul>"));
		tap(activity, R.id.next);
		waitForArrows(activity);
		assertTrue(activity.findViewById(R.id.next).isEnabled());
		// Unlike an empty month, the dateless li leaves the adapter with no items, not even the
		// no-schedule row.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void offlineFetchesNothingAndTheArrowsStillWork() throws Exception {
		ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		ListView list = waitForRows(activity);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline only from here, so the first load already came from the site.
		shadowOf(cm).setActiveNetworkInfo(null);

		tap(activity, R.id.next);
		// With no rows to wait for, a fixed sleep followed by an idle lets the posted work run.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(now.plusMonths(1).format(SHOWN), month(activity));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(activity.findViewById(R.id.next).isEnabled());
	}
}
