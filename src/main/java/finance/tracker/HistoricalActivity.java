/*
 * Lists the 90 days that end on a chosen date, newest first, and shows each day's total and
 * expense lines from the database. A row click expands or collapses its details, and a long press
 * on the details hands that day to the parent tab activity and switches to the first tab. The
 * adapter is rebuilt on each resume and reloaded after a new date is picked. One static Calendar
 * is shared by the date dialog, the picker callback and the adapter's init, so each of them sets
 * it before reading it.
 */
package finance.tracker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoricalActivity extends ListActivity {

	private final static int DIALOG_DATE = 0;

	private Date fromDate;

	private TextView dateDisplay;
	private Button changeDate;
	private Button calHelp;

	/**
	 * After init runs, this holds the oldest listed day, not fromDate; onDateSet changes only
	 * year, month and day, so the time of day left here carries into the new fromDate.
	 */
	private final static Calendar cal = Calendar.getInstance();

	private final static SimpleDateFormat dateDialogFormat = new SimpleDateFormat(
			"MMMMM, yyyy");

	// shows the help dialog keyed by the id of the clicked view
	@Deprecated
	private View.OnClickListener helpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(v.getId());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historical_activity);

		dateDisplay = (TextView) findViewById(R.id.dateDisplay);
		changeDate = (Button) findViewById(R.id.changeDate);
		calHelp = (Button) findViewById(R.id.calHelp);
		calHelp.setOnClickListener(helpListener);
		changeDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATE);
			}
		});
		fromDate = new Date(); // initialise to today - problems in onCreate if
								// defer to later (NullPointerException in
								// updateCalDisplay)
		updateCalDisplay();
	}

	/*******************************************************************************************************************
	 * METHODS TO AVOID DUPLICATE DATA ENTRY ACROSS TABS
	 *****************************************************************************************************************/

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter on each resume re-queries the database, so entries saved on other tabs
		// appear here.
		setListAdapter(new HistoricalListAdapter(this));
	}

	/*******************************************************************************************************************
	 * METHODS TO SELECT A DATE
	 *****************************************************************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DATE:
			// The Activity caches managed dialogs by id, so the picker starts at fromDate as it
			// was the first time it was shown.
			cal.setTime(fromDate);
			dialog = new DatePickerDialog(this, dateSetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			break;
		case R.id.calHelp:
			dialog = createHelpDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case R.id.calHelp: // TODO - what if more than 1 help file that is
							// dynamic? Refactor like onPrepareDialog suggests
							// ?
			removeDialog(id);
			createHelpDialog(id);
			break;
		}
	}

	/*******************************************************************************************************************
	 * METHODS USED TO GET INSTRUCTIONS OF DIALOG INCORPORATING CHANGES
	 *****************************************************************************************************************/

	private Dialog createHelpDialog(final int viewId) {
		// Any id other than calHelp leaves the message null.
		String message = null;
		switch (viewId) {
		case R.id.calHelp:
			message = getString(R.string.calHelp);
			break;
		}
		return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle(" ").setMessage(message)
				.setPositiveButton(R.string.help_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.create();
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, as Calendar.MONTH is, so monthOfYear is passed
			// through unchanged.
			cal.set(Calendar.DATE, dayOfMonth);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.YEAR, year);

			fromDate = cal.getTime();
			updateCalDisplay();
			// Rebuilds the 90-day window around the new fromDate, which also collapses every row.
			updateListDisplay();
		}
	};

	private void updateCalDisplay() {
		dateDisplay.setText(getString(R.string.dateDisplay,
				DateEntry.sdf.format(fromDate)));
	}
	
	private void updateListDisplay() {
		((HistoricalListAdapter) getListAdapter()).init();
	}
	
	/**
	 * One list row: a blue summary line, plus detail and hint lines shown only when expanded. It
	 * keeps the row's date so a long press can pass that date on.
	 */
	private class DateView extends LinearLayout {

		private TextView mSummary;
		private TextView mDetail;
		private TextView mExtra;
		private Date mDate;

		public DateView(Context context, String summary, String detail,
				Date date,
				boolean expand) {
			super(context);
			this.setOrientation(VERTICAL);

			mDate = date;

			mSummary = new TextView(context);
			mSummary.setText(summary);
			mSummary.setTextColor(Color.BLUE);
			mSummary.setTextSize(18);
			addView(mSummary, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			mDetail = new TextView(context);
			mDetail.setTextColor(Color.MAGENTA); // can't find color that works
													// for light or dark
			mDetail.setText(detail);
			addView(mDetail, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// GONE rather than INVISIBLE, so a collapsed row takes only the summary's height.
			mDetail.setVisibility(expand ? VISIBLE : GONE);
			mDetail.setOnLongClickListener(editListener);

			mExtra = new TextView(context);
			mExtra.setTextColor(Color.GRAY);
			mExtra.setText("(Touch and hold entry to edit this date)");
			addView(mExtra, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mExtra.setVisibility(expand ? VISIBLE : GONE);
			mExtra.setOnLongClickListener(editListener);
		}
		
		public void setSummary(String summary) {
			mSummary.setText(summary);
			mSummary.setTextColor(Color.BLUE);
		}

		public void setDetail(String detail) {
			mDetail.setText(detail);
			mDetail.setTextColor(Color.MAGENTA);
		}

		public void setExpanded(boolean expand) {
			mDetail.setVisibility(expand ? VISIBLE : GONE);
			mExtra.setVisibility(expand ? VISIBLE : GONE);
		}
		
		public void setDate(Date date) {
			mDate = date;
		}

		private OnLongClickListener editListener = new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// This activity runs as a tab of FinancesTracker, which is its parent. setDate
				// stores the date in the Application and relabels the first tab. Returning true
				// consumes the long press.
				FinancesTracker parent = (FinancesTracker) HistoricalActivity.this.getParent();
				parent.setDate(mDate);
				parent.switchTab(0);
				return true;
			}
		};
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		((HistoricalListAdapter) getListAdapter()).toggle(position);
	}

	private class HistoricalListAdapter extends BaseAdapter {

		/**
		 * Labels in M/d/yyyy: index 0 is fromDate and index 89 is 89 days earlier. expanded runs
		 * in parallel by index, and last90DaysInfo is keyed by the same labels but holds only days
		 * that have entries.
		 */
		private List<String> last90Days;
		private List<Boolean> expanded;
		private Map<String, DateEntry> last90DaysInfo;
		private Context context;

		public HistoricalListAdapter(Context context) {
			this.context = context;
			init();
		}
		
		public void init() {
			last90Days = new ArrayList<String>();
			expanded = new ArrayList<Boolean>();
			last90DaysInfo = new HashMap<String, DateEntry>();

			// A copy, because cal is moved below. DBAdapter rounds both ends to midnight, so the
			// time of day here doesn't change the query.
			Date endDate = new Date();
			endDate.setTime(fromDate.getTime());
			cal.setTime(endDate);
			// If fromDate is day D, this adds D through D-89 and leaves cal at D-90. The step
			// forward below makes startDate D-89, the last label.
			for (int i = 0; i < 90; i++) {
				last90Days.add(DateEntry.sdf.format(cal.getTime()));
				expanded.add(false);
				cal.add(Calendar.DAY_OF_YEAR, -1);
			}
			cal.add(Calendar.DAY_OF_YEAR, 1);

			Date startDate = cal.getTime();

			DBAdapter db = new DBAdapter(context);
			db.open();
			Calendar calCalc = Calendar.getInstance();
			// Rows come back oldest-last, with the columns _id, date, ndate, expense and amount.
			// That is why indices 1, 3 and 4 are read. On an empty result moveToFirst is false and
			// the map stays empty.
			Cursor cur = db.getEntries(startDate, endDate);
			if (cur.moveToFirst()) {
				do {
					// check to see if date already in map
					calCalc.setTimeInMillis(cur.getLong(1));
					String dateStr = DateEntry.sdf.format(calCalc.getTime());
					if (!last90DaysInfo.containsKey(dateStr)) {
						// if it doesn't create it
						last90DaysInfo.put(dateStr, new DateEntry(
								calCalc.getTime()));
					}
					last90DaysInfo.get(dateStr).addAmount(cur.getString(3),
							cur.getDouble(4));
				} while (cur.moveToNext());
			}
			cur.close();
			// The map holds only formatted strings and totals, so nothing depends on the closed
			// cursor.
			db.close();

			getListView().setBackgroundColor(Color.LTGRAY);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Always 90, whether or not a day has entries.
			return last90Days.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String date = last90Days.get(position);
			DateEntry dateEntry = last90DaysInfo.get(date);

			Date dDate = null;
			try {
				// Parsing the label gives local midnight of that day. On failure dDate stays null
				// and is passed to the row as is.
				dDate = DateEntry.sdf.parse(date);
			} catch (ParseException e) {
				// ignore parse exception - we know what the date will look like
			}

			// Days with no entries show only their label and a detail of blank spaces.
			String summary = dateEntry == null ? date : dateEntry
					.getFormattedSummary();
			String detail = dateEntry == null ? "                             "
					: dateEntry.getFormattedDetail();

			DateView dv;
			// Recycled rows may have shown another position, so every field, including expansion,
			// is reset from this position's data.
			if (convertView == null) {
				dv = new DateView(context, summary, detail, dDate, expanded.get(position));
				// TODO - to fix later - there is bug in my logic where if I
				// always initialise it to false
				// doesn't show detail/extra lines even if stil expanded =
				// weirdness
			} else {
				dv = (DateView) convertView;
				dv.setSummary(summary);
				dv.setDetail(detail);
				dv.setDate(dDate);
				dv.setExpanded(expanded.get(position));
			}
			return dv;
		}

		public void toggle(int position) {
			// Called from onListItemClick. getView rereads this flag when the list redraws.
			expanded.set(position, !expanded.get(position));
			notifyDataSetChanged();
		}
	}
}
