/*
 * Starts the main activity and checks the tab host it builds. There are three tabs, the Today tab
 * is current, and its label carries the application's date. Today's activity is a TodayActivity
 * whose parent is the main activity.
 */
package finance.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsWithThreeTabsAndTodayCurrent() {
		FinancesTracker main = Robolectric.buildActivity(FinancesTracker.class).setup().get();
		TabHost tabHost = main.getTabHost();

		// The order of the three tabs is the one the other tests use: 0 is Today, 1 is Historical
		// and 2 is Recurring.
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		assertEquals(0, tabHost.getCurrentTab());
		String date = DateEntry.sdf.format(((FinancesTrackerApplication) main.getApplication()).getDate());
		TextView label = (TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title);
		assertEquals(main.getString(R.string.today, date), label.getText().toString());

		Activity today = main.getLocalActivityManager().getActivity("today");
		assertTrue(today instanceof TodayActivity);
		// The tab's activity must report the main activity as its parent.
		assertSame(main, today.getParent());
	}
}
