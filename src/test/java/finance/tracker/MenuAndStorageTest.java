/*
 * Covers the options menu of the main activity and the DBAdapter calls that the tab tests do not
 * reach. The menu is built on a RoboMenu. The About item shows a dialog that loads the bundled
 * about.html, and the Quit item finishes the activity. The storage test inserts entries through
 * DBAdapter, then checks updateEntry and getMostRecentEntry against them.
 */
package finance.tracker;

import static finance.tracker.AppDriver.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MenuAndStorageTest {

	private FinancesTracker main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(FinancesTracker.class).setup().get();
	}

	@Test
	public void menuAboutShowsTheBundledPageAndQuitFinishes() throws Exception {
		// RoboMenu lets the activity inflate its menu without a real window.
		Menu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals(main.getString(R.string.about), menu.findItem(R.id.about).getTitle().toString());
		assertEquals(main.getString(R.string.quit), menu.findItem(R.id.quit).getTitle().toString());

		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.about)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.about), shadowOf(dialog).getTitle().toString());
		WebView page = (WebView) dialog.findViewById(R.id.aboutWV);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		InputStream asset = main.getAssets().open("about.html");
		// Checks that the asset is present in the build and not empty.
		assertTrue(asset.read() > 0);
		asset.close();

		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.quit)));
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateEntryAndMostRecentEntry() {
		DBAdapter db = new DBAdapter(main).open();
		long older = db.insertEntry(date(2024, Calendar.MAY, 2), "Taxi", 9);
		long newest = db.insertEntry(date(2024, Calendar.MAY, 20), "Bread", 3);
		db.insertEntry(date(2024, Calendar.MAY, 9), "Milk", 1);

		assertTrue(db.updateEntry(older, date(2024, Calendar.MAY, 3), "Train", 11));
		// An id that was never inserted updates nothing, so the call returns false.
		assertFalse(db.updateEntry(newest + 100, date(2024, Calendar.MAY, 3), "Nobody", 1));
		Cursor cur = db.getEntries(date(2024, Calendar.MAY, 3));
		assertEquals(1, cur.getCount());
		// Column 3 holds the description and column 4 the amount.
		assertEquals("Train", cur.getString(3));
		assertEquals(11, cur.getDouble(4), 0);
		cur.close();

		cur = db.getMostRecentEntry();
		// The most recent entry is chosen by date, not by insert order: Milk was inserted last but
		// has an earlier date than Bread.
		assertEquals(newest, cur.getLong(0));
		// Column 2 holds the date as year-month-day text.
		assertEquals("2024-05-20", cur.getString(2));
		cur.close();
		db.close();
	}
}
