package finance.tracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Date;

public class FinancesTracker extends TabActivity {
	private Date today;
	private static final int DIALOG_ABOUT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// grab keep track of the date for whole application
		today = ((FinancesTrackerApplication) getApplication()).getDate();

		Resources res = getResources(); // Resource object to get Drawables

		TabHost tabHost = getTabHost(); // set up Tabs
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// create an Intent to launch an Activity for the tab (to be reused)
		// TODO - here's a case where could use Tab Text which is easier for
		// user to read (i.e. today date in tab).
		intent = new Intent().setClass(this, TodayActivity.class);
		spec = tabHost
				.newTabSpec("today")
				.setIndicator(getTodayText(),
						res.getDrawable(R.drawable.ic_tab_today))
				.setContent(intent);
		tabHost.addTab(spec);
		tabHost.setBackgroundColor(Color.LTGRAY);

		// do the same for the other tabs
		intent = new Intent().setClass(this, HistoricalActivity.class);
		spec = tabHost
				.newTabSpec("historical")
				.setIndicator(getString(R.string.historical),
						res.getDrawable(R.drawable.ic_tab_historical))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, RecurringActivity.class);
		spec = tabHost
				.newTabSpec("recurring")
				.setIndicator(getString(R.string.recurring),
						res.getDrawable(R.drawable.ic_tab_recurring))
				.setContent(intent);
		tabHost.addTab(spec);

		// Opens on the Today tab.
		tabHost.setCurrentTab(0);
	}

	/**
	 * Stores the date in the Application first, so tabs that read it afterwards get the new value,
	 * then relabels the Today tab.
	 */
	public void setDate(Date date) {
		today = date;
		((FinancesTrackerApplication) getApplication()).setDate(today);
		changeTodayText();
	}

	public Date getDate() {
		return today;
	}

	public void switchTab(int tab) {
		getTabHost().setCurrentTab(tab);
	}

	/*******************************************************************************************************************
	 * MENU METHODS
	 ******************************************************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.about:
			showDialog(DIALOG_ABOUT);
			handled = true;
			break;
		case R.id.quit:
			finish();
			handled = true;
			break;
		}
		// Returning false for unknown items lets the system handle them.
		return handled;
	}

	/*******************************************************************************************************************
	 * METHODS TO DISPLAY VARIOUS HELPFILE DIALOGS
	 ******************************************************************************************************************/

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = getWebDialog("file:///android_asset/about.html",
					getString(R.string.about), R.layout.about_dialog,
					R.id.aboutWV);
			break;
		}
		// Unknown ids return null, so showDialog with any other id displays nothing.
		return dialog;
	}

	protected Dialog getWebDialog(String file, String title, int layoutId,
			int viewId) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View aboutView = factory.inflate(layoutId, null);
		// TODO: Have online help instead of on file ??
		WebView webView = (WebView) aboutView.findViewById(viewId);
		// The about page is a bundled asset loaded into the inflated dialog view.
		webView.loadUrl(file);
		return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle(title).setView(aboutView)
				.setPositiveButton(R.string.help_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create();
	}

	/*******************************************************************************************************************
	 * HELPER METHODS TO CHANGE THE DATE OF THE OVERALL ACTIVITY
	 ******************************************************************************************************************/
	private String getTodayText() {
		// The today string takes the formatted date as its argument, e.g. "3/31/2024" in M/d/yyyy.
		return getString(R.string.today, DateEntry.sdf.format(today));
	}

	private void changeTodayText() {
		TabHost tabHost = getTabHost();
		// had to dig down a bit into the TabWidget to get a reference to the
		// Today tab's TextView (which would be the
		// first view in the list). Couldn't see how to get this from the new
		// TabSpec.
		TabWidget tabWidget = tabHost.getTabWidget();
		// Index 0 is the Today tab only because it is added first in onCreate. Reordering the
		// addTab calls breaks this lookup.
		View layout = tabWidget.getChildAt(0);
		TextView todayTextView = (TextView) layout
				.findViewById(android.R.id.title);
		todayTextView.setText(getTodayText());
	}

}
