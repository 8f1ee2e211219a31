/*
 * Drives the Today tab: typing a description and amount and saving them for the app's date,
 * deleting entries with a long press, and description suggestions after a restart. Each test
 * starts a fresh main activity and keeps the Today activity and its two fields. Results are
 * checked three ways: the rows the list adapter holds, the total label, and what DBAdapter returns
 * for the app's date.
 */
package finance.tracker;

import static finance.tracker.AppDriver.addOnToday;
import static finance.tracker.AppDriver.assertHelp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodayTest {

	private FinancesTracker main;
	private TodayActivity today;
	private AutoCompleteTextView userText;
	private EditText userAmount;

	@Before
	public void start() {
		main = Robolectric.buildActivity(FinancesTracker.class).setup().get();
		today = (TodayActivity) main.getLocalActivityManager().getActivity("today");
		userText = (AutoCompleteTextView) today.findViewById(R.id.userText);
		userAmount = (EditText) today.findViewById(R.id.userAmount);
	}

	@Test
	public void enterSavesAnExpenseForTheAppDate() {
		addOnToday(main, "Lunch", "12.50");

		assertEquals(listOf("Lunch - $12.50"), rows());
		assertEquals(" $12.50", text(R.id.todayTotal));
		assertEquals(main.getString(R.string.todayTotalDesc, DateEntry.sdf.format(main.getDate())),
				text(R.id.todayTotalDesc));
		// The store keeps the amount as a double, so 12.50 reads back as 12.5.
		assertEquals(listOf("Lunch 12.5"), stored(main.getDate()));
	}

	@Test
	public void saveRules() {
		type("Bus", "$2.25");
		// A center press on the description saves Bus; the leading dollar sign in the amount is
		// accepted, giving 2.25.
		press(userText, KeyEvent.KEYCODE_DPAD_CENTER);
		type("Gift", "");
		// A click on the amount field saves Gift, and an empty amount is stored as 0.
		userAmount.performClick();
		type("   ", "5");
		userText.performClick();
		// The blank description is not saved, and the amount field keeps what was typed.
		assertEquals("5", userAmount.getText().toString());
		// An amount written with a comma is not saved, and both fields keep their text.
		addOnToday(main, "Pen", "1,50");

		// Rows are listed newest first: Gift was saved after Bus.
		assertEquals(listOf("Gift - $0.00", "Bus - $2.25"), rows());
		assertEquals("Pen", userText.getText().toString());
		assertEquals("1,50", userAmount.getText().toString());
		assertEquals(" $2.25", text(R.id.todayTotal));
		assertEquals(listOf("Bus 2.25", "Gift 0.0"), stored(main.getDate()));
	}

	@Test
	public void longPressDeletesAnEntry() {
		addOnToday(main, "Tea", "3");
		addOnToday(main, "Cake", "4");
		addOnToday(main, "Tea", "3");

		ListView list = today.getListView();
		// Rows run newest first, so position 2 is the first Tea. After it is deleted, the list
		// shows the later Tea, then Cake.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		assertEquals(listOf("Tea - $3.00", "Cake - $4.00"), rows());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);

		assertEquals(listOf("Tea - $3.00"), rows());
		assertEquals(" $3.00", text(R.id.todayTotal));
		assertEquals(listOf("Tea 3.0"), stored(main.getDate()));
	}

	@Test
	public void reloadsAfterRestartAndSuggestsEarlierDescriptions() {
		addOnToday(main, "Coffee", "2");
		addOnToday(main, "coffee", "3");

		// Building a new main activity reloads the entries from the store. The order after reload
		// is not relied on, so the rows are sorted before comparing.
		start();
		assertEquals(listOf("Coffee - $2.00", "coffee - $3.00"), sorted(rows()));
		assertEquals(" $5.00", text(R.id.todayTotal));
		ListAdapter suggestions = userText.getAdapter();
		// Coffee and coffee yield a single suggestion, since descriptions are matched without
		// regard to case.
		assertEquals(1, suggestions.getCount());
		assertTrue("coffee".equalsIgnoreCase((String) suggestions.getItem(0)));

		type("cof", "1");
		// Lets the autocomplete filter finish before the dropdown is shown.
		shadowOf(Looper.getMainLooper()).idle();
		userText.showDropDown();
		// The popup's list is reached through the field's mPopup field, and clicking item 0 puts
		// the suggestion into the description.
		ListView popup = ((ListPopupWindow) ReflectionHelpers.getField(userText, "mPopup")).getListView();
		popup.performItemClick(null, 0, 0);
		press(userAmount, KeyEvent.KEYCODE_ENTER);
		assertEquals(suggestions.getItem(0) + " - $1.00", rows().get(0));
	}

	@Test
	public void helpButtonShowsTheHelpText() {
		assertHelp(today, R.id.enterHelp, R.string.enterHelp);
	}

	private void type(String description, String amount) {
		userText.setText(description);
		userAmount.setText(amount);
	}

	/**
	 * Sends a full key press, down then up, unlike AppDriver.addOnToday, which sends only the down
	 * event.
	 */
	private static void press(TextView view, int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private String text(int id) {
		return ((TextView) today.findViewById(id)).getText().toString();
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < today.getListAdapter().getCount(); i++) {
			rows.add((String) today.getListAdapter().getItem(i));
		}
		return rows;
	}

	/**
	 * Reads the entries stored for the date and returns each as description and amount, sorted so
	 * that the order of the rows does not matter.
	 */
	private List<String> stored(Date date) {
		DBAdapter db = new DBAdapter(today).open();
		Cursor cur = db.getEntries(date);
		List<String> entries = new ArrayList<String>();
		for (boolean more = cur.moveToFirst(); more; more = cur.moveToNext()) {
			entries.add(cur.getString(3) + " " + cur.getDouble(4));
		}
		cur.close();
		db.close();
		return sorted(entries);
	}

	private static List<String> sorted(List<String> list) {
		java.util.Collections.sort(list);
		return list;
	}

	/**
	 * Copies into an ArrayList, so the result can be sorted in place and compared with rows().
	 */
	private static List<String> listOf(String... items) {
		return new ArrayList<String>(java.util.Arrays.asList(items));
	}
}
