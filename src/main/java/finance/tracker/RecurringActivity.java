/*
 * Lists expenses that repeat at least a chosen number of times in the year ending at a report
 * date, and each row can expand to show its first and last occurrence and the average gap between
 * them. The report date starts as today and the repeat minimum as 2. The date picker and the
 * minimum dialog change these values, then re-run the adapter's init, which queries DBAdapter,
 * rebuilds the rows and refreshes the two totals. The two static Calendars are scratch state
 * shared by the date picker and the adapter's date arithmetic, so each user sets them before
 * reading them. Tapping a row flips its expanded flag and redraws the list.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecurringActivity extends ListActivity
{
	/**
	 * Static, so every instance of this activity shares it; it is reset from fromDate before the
	 * date picker is built, and init overwrites it with the period start and then each row's first
	 * occurrence.
	 */
	private static final Calendar cal = Calendar.getInstance();
	/**
	 * Holds each row's last occurrence so its day-of-year difference against cal can be taken.
	 */
	private static final Calendar cal2 = Calendar.getInstance();
	
	private TextView dateDisplay;
	private Button changeRecDate;
	private TextView reportTotal;
	private TextView yearTotal;
	private Button recHelp;
	/**
	 * End of the report period; the period starts one calendar year earlier, on the same day and
	 * time.
	 */
	private Date fromDate;
	
	private final static int DIALOG_DATE = 0;
	private final static int DIALOG_MIN_TIMES = 1;
	
	private Button changeTimes;
	
	/**
	 * Passed to getRepeatingExpenses as the repeat count, and shown in both the date caption and
	 * the button label.
	 */
	private int minimumRepeats = 2;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.recurring_activity);
        
        dateDisplay = ((TextView) findViewById(R.id.dateDisplay));
        changeRecDate = (Button) findViewById(R.id.changeRecDate);
        changeTimes = (Button) findViewById(R.id.changeTimes);
        reportTotal = (TextView) findViewById(R.id.totalThisReport);
        yearTotal = (TextView) findViewById(R.id.totalLastYear);
        reportTotal.setTextColor(Color.RED);
        yearTotal.setTextColor(Color.RED);
        recHelp = (Button) findViewById(R.id.recHelp);
        // The listener opens a dialog keyed by the button's own view id, which onCreateDialog
        // matches against R.id.recHelp.
        recHelp.setOnClickListener(helpListener);
        
        // Register callbacks for the buttons.
        changeRecDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_DATE);
            }
        });
        
        changeTimes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_MIN_TIMES);
            }
        });
        
        // Get the current date.
        fromDate = new Date();
        
        // Display the date of the report.
        updateCalDisplay();
        
        // List is on a gray background.
        getListView().setBackgroundColor(Color.LTGRAY);
    }
	
	/** Called when the activity is about to become visible. */
    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter is built on every resume, so its constructor's init re-queries the
        // database and the list and totals pick up entries changed while this screen was hidden.
        setListAdapter(new RecurringListAdapter(this));
    }
    
    // The help button on this view.
    @Deprecated
    private View.OnClickListener helpListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The clicked view's id doubles as the dialog id.
			showDialog(v.getId());
		}
    	
    };
    
    @Deprecated
    public void showHelp(View v) {
    	showDialog(v.getId());
    }
   
 // Callback received when the user sets the date dialog
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
    	{
			 // Only the date fields are replaced, so the time of day is whatever cal last held;
			 // the Calendar resolves the set fields when getTime is called.
			 cal.set(Calendar.DATE, dayOfMonth);
			 cal.set(Calendar.MONTH, monthOfYear);
			 cal.set(Calendar.YEAR, year);
			 
			 fromDate = cal.getTime();
			 
			 // The caption is updated first, then updateListDisplay re-runs the query for the year
			 // ending at the new fromDate.
			 updateCalDisplay();
			 updateListDisplay();
		}
	};

	/**
	 * Android builds the dialog for each id here once and reuses it on later showDialog calls
	 * until it is removed.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case DIALOG_DATE:
				// Get the date for the picker.
	        	cal.setTime(fromDate);
				// cal is set from fromDate just above because init may have left it on a different
				// date.
				dialog = new DatePickerDialog(this, dateSetListener, 
	        	cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				
				break;
				
			case DIALOG_MIN_TIMES:
				dialog = createChangeTimesDialog();
				break;
				
			// This id is the help button's view id, passed through showDialog by the help
			// listener.
			case R.id.recHelp:
				dialog = createHelpDialog(id);
				break;
		}
	
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
			case R.id.recHelp:
				// Dropping the cached help dialog makes the next showDialog for this id call
				// onCreateDialog again.
				removeDialog(id);
				createHelpDialog(id);
				break;
		}
	}

	/**
	 * Builds an OK-only message dialog; any id other than R.id.recHelp leaves the message null.
	 */
	private Dialog createHelpDialog(int id) {
		String message = null;
		switch(id) {
			case R.id.recHelp:
				message = this.getString(R.string.recHelp);
				break;
		}
			
		return new AlertDialog.Builder(this)
		   .setIcon(R.drawable.icon)
		   .setTitle(" ")
		   .setMessage(message)
		   .setPositiveButton(R.string.help_dialog_ok, new DialogInterface.OnClickListener() {
		
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	dialog.cancel();
		        }
		    })
		    .create();
	}
	
	//  Updates both the totals for this report period and one year ago.
    private void updateTotals(double totalReport, double totalYear)
    {
       reportTotal.setText(" " + DateEntry.nf.format(totalReport));
       yearTotal.setText(" " + DateEntry.nf.format(totalYear));
    }
    
    // Updates both the date and the minimum repeats TextView with the current values.
    private void updateCalDisplay() 
    {
    	 // The recurringDateDisplay string takes two format arguments: the formatted report date
    	 // and minimumRepeats.
    	 dateDisplay.setText(
    	            this.getString(R.string.recurringDateDisplay, 
    	                DateEntry.sdf.format(fromDate), minimumRepeats));
    	 changeTimes.setText(this.getString(R.string.changeMin, minimumRepeats));
    }
    
    private void updateListDisplay() {
    	// Reuses the adapter set in onResume; init rebuilds its lists in place and notifies the
    	// list view.
    	RecurringListAdapter adapter = ((RecurringListAdapter) this.getListAdapter());
    	adapter.init();
    }
    
    private Dialog createChangeTimesDialog() {
    	// Set up the input.
    	LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.change_times_dialog, null);	
        final EditText editText = (EditText) textEntryView.findViewById(R.id.minRepeatsQty);
        // The field is prefilled with the minimum that is current when the dialog is built.
        editText.setText(Integer.toString(minimumRepeats));
        
        return new AlertDialog.Builder(this)
	    	   .setIcon(R.drawable.icon)
	    	   .setTitle("  ")
	    	   .setMessage(this.getString(R.string.changeTimesInstr))
	           .setView(textEntryView)
	           .setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Only key-down of Enter or the D-pad centre applies the value; other keys
						// return false, so the text field still receives them.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_DPAD_CENTER:
								case KeyEvent.KEYCODE_ENTER:

									try {
						    			// Any integer is kept as typed, including zero or a
						    			// negative number, and is passed to the query unchanged.
						    			minimumRepeats = Integer 
						    				.parseInt(editText.getText().toString());
									} catch (NumberFormatException e) {
										// Keep the previous value on invalid input.
									}
					    			updateCalDisplay();
					    			updateListDisplay();					
									// This path dismisses the dialog itself because it bypasses
									// the buttons, which close the dialog on their own.
									dialog.dismiss();
									return true;
							}
						}
						return false;
					}
	           })
	           .setPositiveButton(R.string.change_dialog_ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
		    			if (editText != null && 
		    					editText.getText() != null)
		    			{
		    				try {
				    			// The same parse as the Enter path: a non-number such as "abc"
				    			// leaves minimumRepeats unchanged, but the caption and list are
				    			// still refreshed.
				    			minimumRepeats = Integer 
				    				.parseInt(editText.getText().toString());
		    				} catch (NumberFormatException e) {
		    					// Keep the previous value on invalid input.
		    				}
			    			updateCalDisplay();
			    			updateListDisplay();
		    			}

	                }
	            })
	            .setNegativeButton(R.string.change_dialog_cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    dialog.cancel();
	                }
	            })
	            .create();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	RecurringListAdapter adapter = ((RecurringListAdapter) this.getListAdapter());
    	// Toggling only changes display state; no query runs.
    	adapter.toggle(position);
    }
    
    /**
     * Holds one row per entry key from the query, in query order. expanded is indexed by row
     * position, while summaries and details are looked up by the key string, so two rows with the
     * same key would show the same summary and detail.
     */
    private class RecurringListAdapter extends BaseAdapter {

        private Context context;

        private List<String> lastYearEntries;
        private List<Boolean> expanded;
        private Map<String, String> lastYearSummaries;
        private Map<String, String> lastYearDetails;

        public RecurringListAdapter(Context context) {
            this.context = context;
            init();
        }
        
        /**
         * Replaces every list and map before querying, so a repeated call replaces the rows
         * instead of appending to them; it opens and closes its own DBAdapter.
         */
        public void init() {
        	lastYearEntries = new ArrayList<String>();
        	expanded = new ArrayList<Boolean>();
        	lastYearSummaries = new HashMap<String, String>();
        	lastYearDetails = new HashMap<String, String>();
        	
        	// Query all of the expenses for the entered period grouped and with a minimum
        	// number of repeats. 
        	Date endDate = new Date();
        	endDate.setTime(fromDate.getTime());
        	cal.setTime(endDate);
        	cal.add(Calendar.YEAR, -1);
        	Date startDate = cal.getTime();
        	Cursor cur;
        	double thisReportTotal = 0;
        	double lastYearTotal = 0;
        	
        	DBAdapter db = new DBAdapter(this.context);
        	db.open();
        	
        	// Each row read below uses column 0 as the label and key, column 1 as the occurrence
        	// count, column 2 as the summed amount, and columns 3 and 4 as the first and last
        	// occurrence times in milliseconds.
        	cur = db.getRepeatingExpenses(minimumRepeats, startDate, endDate);

    		if (cur.moveToFirst()) 
            {
            	do 
            	{
            		lastYearEntries.add(cur.getString(0));
            		
            		// A count of 1 takes the singular word, so a summary reads like "Rent - 1
            		// time, " followed by the formatted amount.
            		String times = (cur.getInt(1) > 1) ? " times, " : " time, ";
            		lastYearSummaries.put(cur.getString(0), 
            				cur.getString(0) + " - " + cur.getInt(1) + times + DateEntry.nf.format(cur.getDouble(2)));
            		
            		// The report total sums the amount column over the listed rows only.
            		thisReportTotal += cur.getDouble(2);
            		cal.setTimeInMillis(cur.getLong(3));
            		cal2.setTimeInMillis(cur.getLong(4));
            		
            		// Differences by day of year: a first occurrence on day 335 and a last on day
            		// 32 give -303, and adding 365 yields 62; leap days are not counted.
            		int days = cal2.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
            		if (days < 0) days += 365;
            		
            		// k occurrences have k - 1 gaps, e.g. 60 days and 3 occurrences gives 30.0; a
            		// single occurrence gives 0.
            		double span = days / (double) Math.max(cur.getInt(1) - 1, 1);
            		// nf1dp shows the average to one decimal place, so a 62-day gap over 3
            		// occurrences reads 31.0 days.
            		lastYearDetails.put(cur.getString(0), "First occurance: " + DateEntry.sdf.format(cal.getTime()) +
            				"\nLast occurance: " + DateEntry.sdf.format(cal2.getTime()) +
            				"\nAverage time between repeats: " + DateEntry.nf1dp.format(span) + " days");
            		
            		// Initialize all entries to collapsed.
            		expanded.add(false);
            		
    	        } while (cur.moveToNext());
    		}

    		// The first cursor is closed before the variable is reused for the second query.
    		cur.close();
    		// Get the total expenses for the year. 
    		cur = db.getTotalExpensesForPeriod(startDate, endDate);
			if (cur.moveToFirst()) 
			{
				// Only the first column of the first row is read; with no row, lastYearTotal stays
				// 0.
				lastYearTotal = cur.getDouble(0);
			}
        		
    		cur.close();
	        db.close();
    		
	        updateTotals(thisReportTotal, lastYearTotal);
	        
	        // Tells the list view that the rows changed; without this, an adapter reused by
	        // updateListDisplay would keep showing its old rows.
	        notifyDataSetChanged();
        }

        public int getCount() {
        	return lastYearEntries.size();
        }

        public Object getItem(int position) {
        	// Returns the position itself rather than row data.
        	return position;
        }

        public long getItemId(int position) {
        	return position;
        }

        /**
         * Reuses a recycled RecurringView when one is given and resets all of its fields, so no
         * previous row's text or expanded state carries over.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
        	String entry = lastYearEntries.get(position);
        	String summary = lastYearSummaries.get(entry);
        	String detail = lastYearDetails.get(entry);
            RecurringView view;
            if (convertView == null) {
            	view = new RecurringView(context, summary, detail, new Date(), expanded.get(position));
            } else {
            	view = (RecurringView) convertView;
            	view.setSummary(summary);
            	view.setDetail(detail);
            	view.setDate(new Date());
            	view.setExpanded(expanded.get(position));
            }
           	return view;
        }

        public void toggle(int position) {
        	// position must be a current row index; init resets every flag to collapsed.
        	expanded.set(position, !expanded.get(position));
        	notifyDataSetChanged();
        }
    }

    /**
     * A two-line row: the summary is always shown, and the detail is shown only while the row is
     * expanded.
     */
    private class RecurringView extends LinearLayout {

        private TextView mSummary;
        private TextView mDetail;
        /**
         * The adapter sets this to the current time; it is read only through getDate.
         */
        private Date mDate;

        public RecurringView(Context context, String summary, String detail, Date date, boolean expanded) {
        	super(context);
            this.setOrientation(VERTICAL);
            mDate = date;
                       
            mSummary = new TextView(context);
            mSummary.setText(summary);
            mSummary.setTextColor(Color.BLUE);
        	this.addView(mSummary, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        	mDetail = new TextView(context);
        	mDetail.setTextColor(Color.MAGENTA);
        	mDetail.setText(detail);
            this.addView(mDetail, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // GONE rather than INVISIBLE, so a collapsed row takes no height.
            mDetail.setVisibility(expanded ? VISIBLE : GONE);
            
            // Add a listener for editing.
            mDetail.setOnLongClickListener(editListener);
        }

        /**
         * Returning true consumes a long click on the detail text, so it does nothing and goes no
         * further.
         */
        private OnLongClickListener editListener = new OnLongClickListener() {

			public boolean onLongClick(View v) {
				// Consume the long click.
				return true;
			}
        };
        /**
         * The colours are reapplied along with the text each time a recycled row is reused.
         */
        public void setSummary(String summary) {
            mSummary.setText(summary);
            mSummary.setTextColor(Color.BLUE);
        }
        
        public void setDetail(String detail) {
        	mDetail.setText(detail);
        	mDetail.setTextColor(Color.MAGENTA);
        }
        
        public void setDate(Date date) {
        	mDate = date;
        }

        public void setExpanded(boolean expanded) {
        	mDetail.setVisibility(expanded ? VISIBLE : GONE);
        }
        
        public Date getDate() {
        	return mDate;
        }
    }
}
