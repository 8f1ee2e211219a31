/*
 * Drives the Recurring tab, which groups the entries of the year ending at a chosen date by
 * description, ignoring case. Only descriptions repeated at least a minimum number of times are
 * kept, and that minimum starts at 2. Each row shows the upper-cased description, the count and
 * the sum, and a tap shows or hides the details: first and last dates and the average gap. The
 * tests check two totals: the shown rows, and every entry of the year. They also check the date
 * picker and the dialog that changes the minimum.
 */
package finance.tracker;

import static finance.tracker.AppDriver.assertHelp;
import static finance.tracker.AppDriver.date;
import static finance.tracker.AppDriver.daysBefore;
import static finance.tracker.AppDriver.line;
import static finance.tracker.AppDriver.pickDate;
import static finance.tracker.AppDriver.store;
import static finance.tracker.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecurringTest {

	private FinancesTracker main;
	private RecurringActivity recurring;

	@Before
	public void start() {
		main = Robolectric.buildActivity(FinancesTracker.class).setup().get();
	}

	@Test
	public void reportsDescriptionsRepeatedInTheYear() {
		Date now = main.getDate();
		store(main, daysBefore(now, 10), "Coffee", 2);
		// Coffee and coffee count as one group, shown in upper case.
		store(main, daysBefore(now, 5), "coffee", 3);
		store(main, daysBefore(now, 40), "Rent", 100);
		store(main, daysBefore(now, 20), "RENT", 100);
		store(main, daysBefore(now, 1), "rent", 100);
		store(main, daysBefore(now, 3), "Book", 12);
		// 400 days back lies outside the year, so this entry is in neither total.
		store(main, daysBefore(now, 400), "Coffee", 50);
		showRecurring();

		// Book occurs only once, so the default minimum of 2 leaves it out.
		assertEquals(Arrays.asList("COFFEE - 2 times, $5.00", "RENT - 3 times, $300.00"), summaries());
		// The report total is the sum of the shown rows: $5 + $300 = $305.
		assertEquals(" $305.00", text(R.id.totalThisReport));
		// The year total takes in every entry of the year, shown or not: 2 + 3 + 100 + 100 + 100 +
		// 12 = $317.
		assertEquals(" $317.00", text(R.id.totalLastYear));

		// Row 1 is RENT. Its first date is 40 days back and its last is 1 day back.
		tap(recurring, 1);
		TextView detail = line(recurring, 1, 1);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertTrue(detail.getText().toString().startsWith("First occurance: " + DateEntry.sdf.format(daysBefore(now, 40))
				+ "\nLast occurance: " + DateEntry.sdf.format(daysBefore(now, 1))));
		tap(recurring, 1);
		assertEquals(View.GONE, line(recurring, 1, 1).getVisibility());
	}

	@Test
	public void reportRules() {
		store(main, date(2023, Calendar.MARCH, 1), "Gym", 30);
		store(main, date(2023, Calendar.APRIL, 1), "gym", 30);
		store(main, date(2023, Calendar.MAY, 1), "Gym", 30);
		// These Bus dates test the edges of the window.
		store(main, date(2022, Calendar.JUNE, 30), "Bus", 2);
		store(main, date(2023, Calendar.JUNE, 30), "Bus", 2);
		store(main, date(2022, Calendar.JUNE, 29), "Bus", 2);
		store(main, date(2023, Calendar.JULY, 1), "Bus", 2);
		showRecurring();

		// With June 30 2023 picked, Bus on June 30 2022 counts, while June 29 2022 and July 1 2023
		// fall outside. That leaves Bus 2 times.
		pickDate(recurring, R.id.changeRecDate, 2023, Calendar.JUNE, 30);
		assertEquals(recurring.getString(R.string.recurringDateDisplay, "6/30/2023", 2), text(R.id.dateDisplay));
		assertEquals(Arrays.asList("BUS - 2 times, $4.00", "GYM - 3 times, $90.00"), summaries());
		// $4 of Bus + $90 of Gym = $94. The two Bus entries outside the window are not counted.
		assertEquals(" $94.00", text(R.id.totalLastYear));
		tap(recurring, 1);
		// The gaps are March 1 to April 1 (31 days) and April 1 to May 1 (30 days), for an average
		// of 30.5.
		assertTrue(line(recurring, 1, 1).getText().toString().endsWith("\nAverage time between repeats: 30.5 days"));
	}

	@Test
	public void changingTheMinimumRepeatsRebuildsTheReport() {
		Date now = main.getDate();
		store(main, daysBefore(now, 3), "Tea", 1);
		store(main, daysBefore(now, 2), "Tea", 1);
		store(main, daysBefore(now, 4), "Fuel", 40);
		store(main, daysBefore(now, 3), "Fuel", 40);
		store(main, daysBefore(now, 2), "Fuel", 40);
		store(main, daysBefore(now, 2), "Book", 9);
		showRecurring();

		AlertDialog dialog = openChangeTimes("3");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click queued, so the dialog's result is applied before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(recurring.getString(R.string.changeMin, 3), text(R.id.changeTimes));
		assertEquals(recurring.getString(R.string.recurringDateDisplay, DateEntry.sdf.format(new Date()), 3),
				text(R.id.dateDisplay));
		// With a minimum of 3, only Fuel is kept. Tea (2) and Book (1) drop out.
		assertEquals(Arrays.asList("FUEL - 3 times, $120.00"), summaries());
		assertEquals(" $120.00", text(R.id.totalThisReport));

		// Text that is not a number leaves the minimum at 3.
		openChangeTimes("many").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(recurring.getString(R.string.changeMin, 3), text(R.id.changeTimes));

		// The negative button closes the dialog without applying the value.
		openChangeTimes("1").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(recurring.getString(R.string.changeMin, 3), text(R.id.changeTimes));

		// Enter in the dialog applies the typed value, as the positive button does.
		openChangeTimes("2").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(recurring.getString(R.string.changeMin, 2), text(R.id.changeTimes));
		assertEquals(Arrays.asList("TEA - 2 times, $2.00", "FUEL - 3 times, $120.00"), summaries());

		openChangeTimes("1").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("BOOK - 1 time, $9.00", summaries().get(0));
		// A description seen once has no gaps, and its average shows as 0 days.
		assertTrue(line(recurring, 0, 1).getText().toString().endsWith("\nAverage time between repeats: 0 days"));
	}

	@Test
	public void helpButtonShowsTheHelpText() {
		showRecurring();
		assertHelp(recurring, R.id.recHelp, R.string.recHelp);
	}

	private void showRecurring() {
		main.switchTab(2);
		recurring = (RecurringActivity) main.getLocalActivityManager().getActivity("recurring");
	}

	/**
	 * Fills in the quantity field only. The caller decides how to close the dialog.
	 */
	private AlertDialog openChangeTimes(String repeats) {
		recurring.findViewById(R.id.changeTimes).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.minRepeatsQty)).setText(repeats);
		return dialog;
	}

	private String text(int id) {
		return ((TextView) recurring.findViewById(id)).getText().toString();
	}

	private List<String> summaries() {
		List<String> summaries = new ArrayList<String>();
		for (int i = 0; i < recurring.getListAdapter().getCount(); i++) {
			summaries.add(line(recurring, i, 0).getText().toString());
		}
		return summaries;
	}
}
