/*
 * Drives the Historical tab, which lists the 90 days ending at the app's date with the newest
 * first. Each row has a summary line (date and day total) and a detail line that a tap shows or
 * hides. The tests seed the store, switch to the tab, and read rows through AppDriver. They also
 * check that changing the date rebuilds the list, that entries made on Today appear on return, and
 * that a long press on a day's lines opens that day on Today. Each test builds a fresh
 * FinancesTracker first.
 */
package finance.tracker;

import static finance.tracker.AppDriver.addOnToday;
import static finance.tracker.AppDriver.assertHelp;
import static finance.tracker.AppDriver.date;
import static finance.tracker.AppDriver.daysBefore;
import static finance.tracker.AppDriver.line;
import static finance.tracker.AppDriver.pickDate;
import static finance.tracker.AppDriver.store;
import static finance.tracker.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoricalTest {

	private FinancesTracker main;
	private HistoricalActivity historical;

	@Before
	public void start() {
		main = Robolectric.buildActivity(FinancesTracker.class).setup().get();
	}

	@Test
	public void listsNinetyDaysNewestFirstAndTapTogglesADay() {
		store(main, daysBefore(main.getDate(), 3), "Lunch", 5);
		store(main, daysBefore(main.getDate(), 3), "Dinner", 7.5);
		store(main, daysBefore(main.getDate(), 89), "Oldest", 1);
		// Ninety days back falls just outside the window, because positions 0 to 89 cover today
		// back to 89 days before.
		store(main, daysBefore(main.getDate(), 90), "Outside", 100);
		showHistorical();

		assertEquals(90, historical.getListAdapter().getCount());
		assertEquals(DateEntry.sdf.format(main.getDate()), summary(0));
		// Both entries of that day are summed: 5 + 7.5 = $12.50.
		assertEquals(DateEntry.sdf.format(daysBefore(main.getDate(), 3)) + " - $12.50", summary(3));
		assertEquals(DateEntry.sdf.format(daysBefore(main.getDate(), 89)) + " - $1.00", summary(89));
		assertEquals(View.GONE, line(historical, 3, 1).getVisibility());

		tap(historical, 3);
		assertEquals(View.VISIBLE, line(historical, 3, 1).getVisibility());
		assertEquals(View.VISIBLE, line(historical, 3, 2).getVisibility());
		String detail = line(historical, 3, 1).getText().toString();
		assertTrue(detail, detail.contains("Lunch - $5.00\n") && detail.contains("Dinner - $7.50\n"));
		tap(historical, 3);
		assertEquals(View.GONE, line(historical, 3, 1).getVisibility());
	}

	@Test
	public void changeDateRelabelsAndRebuildsTheList() {
		store(main, date(2023, Calendar.MARCH, 31), "Rent", 500);
		store(main, date(2023, Calendar.JANUARY, 1), "Party", 20);
		showHistorical();

		// Picking a date sets the end of the window and relabels the date display.
		pickDate(historical, R.id.changeDate, 2023, Calendar.MARCH, 31);

		assertEquals(historical.getString(R.string.dateDisplay, "3/31/2023"),
				((TextView) historical.findViewById(R.id.dateDisplay)).getText().toString());
		assertEquals("3/31/2023 - $500.00", summary(0));
		// From March 31 back 89 days is January 1, since March 31 is day 90 of 2023. The last row
		// therefore holds the Party entry.
		assertEquals("1/1/2023 - $20.00", summary(89));
	}

	@Test
	public void entriesAddedOnTodayShowOnReturn() {
		showHistorical();
		// Tab 0 is Today. Leaving Historical and coming back checks that the list is rebuilt on
		// return.
		main.switchTab(0);
		addOnToday(main, "Book", "9");
		showHistorical();

		assertEquals(DateEntry.sdf.format(main.getDate()) + " - $9.00", summary(0));
	}

	@Test
	public void longPressOnADaysLinesOpensThatDayOnToday() {
		Date day = daysBefore(main.getDate(), 2);
		store(main, day, "Taxi", 15);
		showHistorical();
		// The row is expanded first so that its detail line is visible and can take the long
		// press.
		tap(historical, 2);

		assertTrue(line(historical, 2, 1).performLongClick());

		assertEquals(0, main.getTabHost().getCurrentTab());
		// The app's date moves to the pressed day. Only the formatted day is compared, so the time
		// of day does not matter.
		assertEquals(DateEntry.sdf.format(day), DateEntry.sdf.format(main.getDate()));
		TextView label = (TextView) main.getTabHost().getTabWidget().getChildTabViewAt(0)
				.findViewById(android.R.id.title);
		assertEquals(main.getString(R.string.today, DateEntry.sdf.format(day)), label.getText().toString());
		TodayActivity today = (TodayActivity) main.getLocalActivityManager().getActivity("today");
		assertEquals("Taxi - $15.00", today.getListAdapter().getItem(0));

		addOnToday(main, "Tip", "2");
		showHistorical();
		// The new entry is stored on the opened day, not on the real today: 15 + 2 = $17.00 on the
		// row two days back.
		assertEquals(DateEntry.sdf.format(day) + " - $17.00", summary(2));
	}

	@Test
	public void helpButtonShowsTheHelpText() {
		showHistorical();
		assertHelp(historical, R.id.calHelp, R.string.calHelp);
	}

	/**
	 * The tab's activity exists only after the switch, so it is fetched again each time the tab is
	 * shown.
	 */
	private void showHistorical() {
		main.switchTab(1);
		historical = (HistoricalActivity) main.getLocalActivityManager().getActivity("historical");
	}

	private String summary(int position) {
		return line(historical, position, 0).getText().toString();
	}
}
