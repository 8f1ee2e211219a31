/*
 * Helpers shared by the tab tests, which drive the app through real views and the entry store.
 * Entries reach the store either directly through a freshly opened DBAdapter or by typing on the
 * Today tab. List rows are read back through each ListActivity's adapter. Dates, the date picker
 * and the help dialog are handled the same way on every tab. A test calls the helpers in the order
 * a user would act, and each helper leaves the UI in the state that user would see.
 */
package finance.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

/** What the tab tests share: stored entries, entries typed on Today, dates, list rows, the date picker and help. */
final class AppDriver {

	private AppDriver() {
	}

	/**
	 * Opens its own DBAdapter and closes it after one insert, so a test can seed entries before
	 * any tab is shown.
	 */
	static void store(Context context, Date date, String description, double amount) {
		DBAdapter db = new DBAdapter(context).open();
		db.insertEntry(date, description, amount);
		db.close();
	}

	/** Types an entry on the Today tab and presses Enter in its amount field, as a user saves one. */
	static void addOnToday(FinancesTracker main, String description, String amount) {
		TodayActivity today = (TodayActivity) main.getLocalActivityManager().getActivity("today");
		((TextView) today.findViewById(R.id.userText)).setText(description);
		EditText userAmount = (EditText) today.findViewById(R.id.userAmount);
		userAmount.setText(amount);
		// Only a key-down event is sent; the assertions in the tests show that this alone saves
		// the entry.
		userAmount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Steps back by calendar days, so a month or year boundary is crossed correctly: 1 day before
	 * January 1 is December 31 of the year before.
	 */
	static Date daysBefore(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, -days);
		return cal.getTime();
	}

	/**
	 * The month is zero-based, as in the Calendar constants the tests pass. The time is set to
	 * 12:00:00, but the milliseconds of the current instant are left as they are.
	 */
	static Date date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, 12, 0, 0);
		return cal.getTime();
	}

	/** The index-th line of the row at position, as the list's adapter draws it. */
	static TextView line(ListActivity activity, int position, int index) {
		ListView list = activity.getListView();
		// A null convertView makes the adapter build a new row on every call, so what a row shows
		// comes from the adapter's state and not from a reused view.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		return (TextView) row.getChildAt(index);
	}

	static void tap(ListActivity activity, int position) {
		// No view is passed, and the position doubles as the row id; this is the same path a
		// user's tap takes to the list's item-click listener.
		activity.getListView().performItemClick(null, position, position);
	}

	static void pickDate(Activity activity, int buttonId, int year, int month, int day) {
		activity.findViewById(buttonId).performClick();
		// The button is expected to open a DatePickerDialog, which is then the most recent dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main looper, so the screen has been updated by the time the
		// caller makes its assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks that the help button opens a visible dialog showing the given text, with an OK button
	 * labelled from help_dialog_ok.
	 */
	static void assertHelp(Activity activity, int buttonId, int textId) {
		activity.findViewById(buttonId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(textId), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.help_dialog_ok),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
