/*
 * Records expenses for the date held by the parent FinancesTracker, which must host this activity,
 * and lists them with a running total. Each resume rebinds the views and reloads that date's
 * entries, along with case-insensitively distinct descriptions for auto-complete. Entering a
 * description and amount, then pressing Enter or tapping a field, saves an entry at the top of the
 * list; a long press deletes one. The rows, their database ids and their amounts are kept in three
 * parallel lists indexed by list position, and every insert and delete must update all three
 * together.
 */
package finance.tracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TodayActivity extends ListActivity 
		implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemLongClickListener,
			AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {
	
	// Bundle key for the auto-complete item the user selected.
	private static String ITEM_SELECTED_KEY = "itemSelected";
	
	/**
	 * Database ids of the rows, in list order.
	 */
	private List<Long> entryIds;
	private List<Double> amounts;
	private List<String> values;
	private AutoCompleteTextView userText;
	private EditText userAmount;
	private TextView vTodayTotalDesc;
	private TextView vTodayTotal;
	private Button todayHelp;
	private ArrayAdapter<String> adapter;
	
	/**
	 * Sum of the amounts shown; it is kept in step with inserts and deletes rather than
	 * re-queried.
	 */
	private double todayTotal;
	
	private DBAdapter db;
	/**
	 * Holds at most one pending auto-complete selection.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
    	
        // Bundle used to auto-complete
        bundle = new Bundle();
        setContentView(R.layout.today_activity);
    }
    
    /** Called when the activity is about to become visible. */
    @Override
    public void onResume() {
        super.onResume();
        // Everything is rebuilt on resume, so a date changed in the parent shows its own entries.
        init();
    }
    
    // Initialize everything
    private void init()
    {
    	initControls();
    	initValues();
    }
    
    private void initControls()
    {
    	userText = (AutoCompleteTextView) findViewById(R.id.userText);
    	userAmount = (EditText) findViewById(R.id.userAmount);
        vTodayTotalDesc = (TextView) findViewById(R.id.todayTotalDesc);
    	vTodayTotal = (TextView) findViewById(R.id.todayTotal);
    	todayHelp = (Button) findViewById(R.id.enterHelp);
    	todayHelp.setOnClickListener(helpListener);
    	
    	// Both fields send on click and on Enter, so tapping either field submits whatever has
    	// been typed.
    	userText.setOnClickListener(this);
    	userText.setOnKeyListener(this);
    	userText.setOnItemSelectedListener(this);
    	userAmount.setOnClickListener(this);
    	userAmount.setOnKeyListener(this);
    	userAmount.setOnFocusChangeListener(this);
    }
    
    private void initValues()
    {
    	todayTotal = 0.0;
    	entryIds = new ArrayList<Long>();
    	amounts = new ArrayList<Double>();
    	// The cast and call succeed only when this activity runs inside FinancesTracker.
    	Date d = ((FinancesTracker)this.getParent()).getDate();
        Cursor cur;
        String description;
        
    	// Open up the database and bring all of the values for the current day.
        values = new ArrayList<String>();
        db = new DBAdapter(this);
        db.open();
        cur = db.getEntries(d);
        // Populate the list to be put into the list view.
	    if (cur.moveToFirst()) 
	    {
	    	long id;
	    	double value;
	    	do
	    	{
	    		// Columns 0, 3 and 4 hold the id, description and amount.
	    		id = cur.getLong(0);
	    		description = cur.getString(3);
	    		value = cur.getDouble(4);
	    		todayTotal += value;
	    		values.add(formatEntry(description, value));
	    		entryIds.add(id);
	    		amounts.add(value);
	    	} while (cur.moveToNext());
	    }
	    cur.close();
	    db.close();
	    
	    // Set the list adapter and background.
        adapter = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_list_item_1, values);
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(this);
    	getListView().setBackgroundColor(Color.LTGRAY);
    	
    	// After populating the list view we can update the today total.
    	updateTodayTotal();
    
        // The same DBAdapter is reopened for the second query.
        db.open();
        cur = db.getDistinctExpenseDescriptions();

        List<String> descriptions = new ArrayList<String>();
        Set<String> loweredCaseDescriptions = new HashSet<String>();
        String lowered;
	    if (cur.moveToFirst()) 
	    {
	    	do
	    	{
	    		// Keeps the first spelling seen for each lowercase form: "Coffee" followed by
	    		// "coffee" leaves only "Coffee" in the suggestions.
	    		lowered = cur.getString(0).toLowerCase();
	    		if (!loweredCaseDescriptions.contains(lowered)) {
	    			loweredCaseDescriptions.add(lowered);
	    			descriptions.add(cur.getString(0));
	    		}
	    	} while (cur.moveToNext());
	    }
	    cur.close();
	    db.close();
        ArrayAdapter<String> autoAd = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, descriptions);
        userText.setAdapter(autoAd);
        userText.setTextColor(Color.BLACK);
    }
    
    @Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case R.id.enterHelp:
				dialog = createHelpDialog(id);
				break;
		}
	
		return dialog;
	}
	
	private Dialog createHelpDialog(int id) {
		String message = null;
		switch(id) {
			case R.id.enterHelp:
				message = this.getString(R.string.enterHelp);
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
    
	// The help button on this view.
    @Deprecated
    private View.OnClickListener helpListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The help button's id is the dialog id that onCreateDialog handles.
			showDialog(v.getId());
		}
    	
    };
    
    
 // Visually updates the today total.
    private void updateTodayTotal()
    {
       // The date is read from the parent each time, so the caption follows it.
       Date d = ((FinancesTracker)this.getParent()).getDate();
       vTodayTotalDesc.setText(this.getString(R.string.todayTotalDesc, 
                DateEntry.sdf.format(d)));
       vTodayTotalDesc.setTextColor(Color.BLUE);
       vTodayTotal.setText(" " + DateEntry.nf.format(todayTotal));
       vTodayTotal.setTextColor(Color.RED);
    }
    
    private String formatEntry(String text, double amount) {
    	return text + " - " + DateEntry.nf.format(amount);
    }
    
    // Used by the click and key listeners.
    private void sendText() 
    {
     	// Use the selected auto-complete item if there is one.
    	if (bundle.containsKey(ITEM_SELECTED_KEY))
    	{
    		// A picked suggestion replaces the typed text and is then removed, so it applies only
    		// once.
    		userText.setText(bundle.getString(ITEM_SELECTED_KEY));
    		bundle.remove(ITEM_SELECTED_KEY);
    	}
               
        String text = userText.getText().toString();
    	// A blank or whitespace-only description saves nothing.
    	if (text != null && !"".equals(text.trim())) 
    	{
    		// Dollar signs are stripped and a blank amount counts as 0: "$12.50" gives 12.5, and
    		// "" gives 0.
    		String textAmount = userAmount.getText().toString()
    			.replace("$", ""); 
    		
    		if (textAmount.trim().equals("")) textAmount = "0";
    		double amount;
    		try {
    			amount = Double.parseDouble(textAmount);
    		} catch (NumberFormatException e) {
    			// An amount that is not a number saves nothing and leaves both fields as they are.
    			return;
    		}
    		// The total is updated before saving; the stored description is trimmed, and the
    		// amount is stored as parsed.
    		todayTotal += amount;
    		
    		updateTodayTotal();
    		saveValue(text.trim(), amount, todayTotal);
    		
    		userText.setText(null);
    		// Resetting to "$0.00" leaves a value that still parses, because the dollar sign is
    		// stripped.
    		userAmount.setText("$0.00");
    	}
    }
    
    private void saveValue(String description, double amount, double todayTotal) 
    {
    	Date d = ((FinancesTracker)this.getParent()).getDate();
    	db = new DBAdapter(this);
        db.open();
        // New rows go to index 0 in the adapter, amounts and entryIds alike, keeping the three
        // lists aligned with what is shown.
        adapter.insert(formatEntry(description, amount), 0);
        
        amounts.add(0, amount);
        
        // The id returned by insertEntry is what deleteValue later passes to deleteEntry.
        entryIds.add(0, db.insertEntry(d, description, amount));
        db.close();
    }
    
    private void deleteValue(int position) 
    {
    	// Removes the pressed row itself, not the first row with equal text, so the lists stay parallel.
    	values.remove(position);
    	adapter.notifyDataSetChanged();
    	// The id and amount are read at the same position before they are removed.
    	long id = entryIds.get(position);
    	entryIds.remove(position);
    	double amount = amounts.get(position);
    	todayTotal -= amount;
    	amounts.remove(position);
    	updateTodayTotal();
    	
    	db = new DBAdapter(this);
    	db.open();
    	db.deleteEntry(id);
    	db.close();
    }
    
    // Callback when the user clicks the text or amount field.
    public void onClick(View v) 
    {
    	sendText();
    }

    // Callback when the user types on the keypad (to detect enter key).
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// Only key-down of Enter or the D-pad centre sends and returns true; other keys return
		// false and type normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			switch (keyCode) 
			{
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					sendText();
					return true;
			}
		}
		return false;
	}
	
	// Callback when the user long clicks in the listview to delete.
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Deletes with no confirmation; returning true consumes the long press, so no click
		// follows.
		deleteValue(position);
		return true;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Stores the suggestion text rather than sending it; sendText uses it on the next send.
		bundle.putString(ITEM_SELECTED_KEY, 
				(String)parent.getItemAtPosition(position));
	}
	
	// Nothing to do.
	public void onNothingSelected(AdapterView<?> parent) 
	{

	}
	
	// Nothing to do.
	public void onFocusChange(View view, boolean hasFocus) 
	{
		
	}
}
