package finance.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DBAdapter {

	public final static String KEY_DATE = "date"; // integer - milliseconds
	public final static String KEY_NICE_DATE = "ndate"; // more readable format
															// for viewing
	public final static String KEY_ID = "_id";
	public final static String KEY_EXPENSE = "expense";
	public final static String KEY_AMOUNT = "amount";

	private final static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd");

	private static final String DATABASE_NAME = "database";
	private static final String DATABASE_TABLE_NAME = "entry";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE_NAME
			+ " (_id integer primary key autoincrement,date integer, ndate TEXT, expense TEXT, amount real);";
	private static final Calendar cal = new GregorianCalendar();

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// won't need anything here until DB changes
		}
	}

	// open database to allow writing upon call to this method
	public DBAdapter open() throws SQLiteException {
		// Must run before any query or write, since db stays null until then.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	// ---insert a entry into the database---
	public long insertEntry(Date date, String expense, double amount) {
		ContentValues vals = getContentVals(date, expense, amount);
		return db.insert(DATABASE_TABLE_NAME, null, vals);
	}

	// ---updates a entry---
	public boolean updateEntry(long id, Date date, String expense, double amount) {
		ContentValues vals = getContentVals(date, expense, amount);
		// True only when at least one row matched the id.
		return db.update(DATABASE_TABLE_NAME, vals, KEY_ID + "=" + id, null) > 0;
	}

	public int deleteEntry(long id) {
		return db.delete(DATABASE_TABLE_NAME, KEY_ID + "=" + id, null);
	}

	// ---retrieves all the entries for a date---
	public Cursor getEntries(Date date) throws SQLiteException {
		return getEntries(KEY_DATE + "=" + getDateMillis(date), null, null);
	}

	// ---retrieves all the entries in between dates inclusive---
	public Cursor getEntries(Date startDate, Date endDate)
			throws SQLiteException {
		// Both ends are cut to midnight, so the range covers whole days. Ordering by ndate works
		// because yyyy-MM-dd strings sort in date order.
		return getEntries(KEY_DATE + ">=" + getDateMillis(startDate) + " AND "
				+ KEY_DATE + "<=" + getDateMillis(endDate), KEY_NICE_DATE
				+ " DESC", null);
	}

	// ---retrieves the distinct expense descriptions---
	public Cursor getDistinctExpenseDescriptions() throws SQLiteException {
		// DISTINCT is case-sensitive, so descriptions differing only in case each appear, sorted
		// side by side.
		Cursor cursor = db.query(DATABASE_TABLE_NAME, new String[] { "distinct("
				+ KEY_EXPENSE + ")" }, null, null, null, null,
				"lower(" + KEY_EXPENSE + ")");
		if (cursor != null) {
			cursor.moveToFirst();
		}
		// TODO : need better error catching
		return cursor;
	}

	// ---retrieves the total expenses for this period---
	public Cursor getTotalExpensesForPeriod(Date startDate, Date endDate) {
		// SUM always gives one row. Its value is SQL NULL when no entry falls in the range.
		Cursor cur = db.query(DATABASE_TABLE_NAME, new String[] { "SUM("
				+ KEY_AMOUNT + ")" }, KEY_DATE + ">=" + getDateMillis(startDate)
				+ " AND " + KEY_DATE + "<=" + getDateMillis(endDate), null,
				null, null, null);
		if (cur != null) {
			cur.moveToFirst();
		}
		// TODO : need better error catching
		return cur;
	}

	// ---retrieves the repeating expenses for this period---
	public Cursor getRepeatingExpenses(int count, Date startDate, Date endDate) {
		// Groups descriptions without regard to case. HAVING keeps groups seen at least count
		// times, and the result is ordered by count, smallest first.
		Cursor cur = db.query(DATABASE_TABLE_NAME, new String[] {
				"UPPER(" + KEY_EXPENSE + ")", // TODO : is there an easier way to
												// force this
												// group by?
				"COUNT(*)", "SUM(" + KEY_AMOUNT + ")", "MIN(" + KEY_DATE + ")",
				"MAX(" + KEY_DATE + ")" }, KEY_DATE + ">="
				+ getDateMillis(startDate) + " AND " + KEY_DATE + "<="
				+ getDateMillis(endDate), null, "UPPER(" + KEY_EXPENSE + ")",
				"COUNT(*) >= " + count, "COUNT(*)");
		if (cur != null) {
			cur.moveToFirst();
		}
		// TODO : need better error catching
		return cur;
	}

	// ---retrieves the newest entry---
	public Cursor getMostRecentEntry() {
		// The newest entry is found through the yyyy-MM-dd text. Entries on the same day come back
		// in no defined order.
		return getEntries(null, KEY_NICE_DATE + " DESC", "1");
	}

	// ---retrieves all the entries---
	private Cursor getEntries(String whereClause, String orderBy, String limit) {
		// Callers read columns by index in this order: 0 id, 1 date, 2 ndate, 3 expense, 4 amount.
		Cursor cursor = db.query(DATABASE_TABLE_NAME, new String[] { KEY_ID,
				KEY_DATE, KEY_NICE_DATE, KEY_EXPENSE, KEY_AMOUNT },
				whereClause, null, null, null, orderBy, limit);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		// TODO : need better error catching

		return cursor;
	}

	/**
	 * Both date columns come from the same Date, so they always name the same day.
	 */
	private ContentValues getContentVals(Date date, String expense,
			double amount) {
		ContentValues vals = new ContentValues();
		vals.put(KEY_DATE, getDateMillis(date));
		vals.put(KEY_NICE_DATE, getNiceDate(date));
		vals.put(KEY_EXPENSE, expense);
		vals.put(KEY_AMOUNT, amount);
		return vals;
	}

	/**
	 * Clears the time of day so every entry for a day is stored under the same local-midnight
	 * value. For example, 14:30 on any day becomes that day's 00:00:00.000. The exact match in
	 * getEntries(Date) and the inclusive range queries rely on this.
	 */
	private long getDateMillis(Date date) {
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	// util method to get a String value for a date that is easier for humans to
	// type
	public static String getNiceDate(Date date) {
		return sdf.format(date);
	}

}
