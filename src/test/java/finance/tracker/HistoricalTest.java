package finance.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
		store(daysBefore(main.getDate(), 3), "Lunch", 5);
		store(daysBefore(main.getDate(), 3), "Dinner", 7.5);
		store(daysBefore(main.getDate(), 89), "Oldest", 1);
		store(daysBefore(main.getDate(), 90), "Outside", 100);
		showHistorical();

		assertEquals(90, historical.getListAdapter().getCount());
		assertEquals(DateEntry.sdf.format(main.getDate()), summary(0));
		assertEquals(DateEntry.sdf.format(daysBefore(main.getDate(), 3)) + " - $12.50", summary(3));
		assertEquals(DateEntry.sdf.format(daysBefore(main.getDate(), 89)) + " - $1.00", summary(89));
		assertEquals(View.GONE, line(3, 1).getVisibility());

		tap(3);
		assertEquals(View.VISIBLE, line(3, 1).getVisibility());
		assertEquals(View.VISIBLE, line(3, 2).getVisibility());
		String detail = line(3, 1).getText().toString();
		assertTrue(detail, detail.contains("Lunch - $5.00\n") && detail.contains("Dinner - $7.50\n"));
		tap(3);
		assertEquals(View.GONE, line(3, 1).getVisibility());
	}

	@Test
	public void changeDateRelabelsAndRebuildsTheList() {
		store(date(2023, Calendar.MARCH, 31), "Rent", 500);
		store(date(2023, Calendar.JANUARY, 1), "Party", 20);
		showHistorical();

		historical.findViewById(R.id.changeDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2023, Calendar.MARCH, 31);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(historical.getString(R.string.dateDisplay, "3/31/2023"),
				((TextView) historical.findViewById(R.id.dateDisplay)).getText().toString());
		assertEquals("3/31/2023 - $500.00", summary(0));
		assertEquals("1/1/2023 - $20.00", summary(89));
	}

	@Test
	public void entriesAddedOnTodayShowOnReturn() {
		showHistorical();
		main.switchTab(0);
		addOnToday("Book", "9");
		showHistorical();

		assertEquals(DateEntry.sdf.format(main.getDate()) + " - $9.00", summary(0));
	}

	@Test
	public void longPressOnADaysLinesOpensThatDayOnToday() {
		Date day = daysBefore(main.getDate(), 2);
		store(day, "Taxi", 15);
		showHistorical();
		tap(2);

		assertTrue(line(2, 1).performLongClick());

		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(DateEntry.sdf.format(day), DateEntry.sdf.format(main.getDate()));
		TextView label = (TextView) main.getTabHost().getTabWidget().getChildTabViewAt(0)
				.findViewById(android.R.id.title);
		assertEquals(main.getString(R.string.today, DateEntry.sdf.format(day)), label.getText().toString());
		TodayActivity today = (TodayActivity) main.getLocalActivityManager().getActivity("today");
		assertEquals("Taxi - $15.00", today.getListAdapter().getItem(0));

		addOnToday("Tip", "2");
		showHistorical();
		assertEquals(DateEntry.sdf.format(day) + " - $17.00", summary(2));
	}

	@Test
	public void helpButtonShowsTheHelpText() {
		showHistorical();
		historical.findViewById(R.id.calHelp).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(historical.getString(R.string.calHelp), shadowOf(dialog).getMessage().toString());
	}

	private void showHistorical() {
		main.switchTab(1);
		historical = (HistoricalActivity) main.getLocalActivityManager().getActivity("historical");
	}

	private void addOnToday(String description, String amount) {
		TodayActivity today = (TodayActivity) main.getLocalActivityManager().getActivity("today");
		((TextView) today.findViewById(R.id.userText)).setText(description);
		EditText userAmount = (EditText) today.findViewById(R.id.userAmount);
		userAmount.setText(amount);
		userAmount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private void tap(int position) {
		ListView list = historical.getListView();
		list.performItemClick(null, position, position);
	}

	private String summary(int position) {
		return line(position, 0).getText().toString();
	}

	private TextView line(int position, int index) {
		ListView list = historical.getListView();
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		return (TextView) row.getChildAt(index);
	}

	private void store(Date date, String description, double amount) {
		DBAdapter db = new DBAdapter(main).open();
		db.insertEntry(date, description, amount);
		db.close();
	}

	static Date daysBefore(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, -days);
		return cal.getTime();
	}

	static Date date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, 12, 0, 0);
		return cal.getTime();
	}
}
