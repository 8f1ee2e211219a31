/*
 * Collects one day's expenses: each addAmount call appends a "description - currency amount" line
 * and adds the amount to a running total, and the getters turn the date, total and lines into
 * display text. The number and date formatters are static, so every instance shares them.
 */
package finance.tracker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateEntry {
	
	public static NumberFormat nf = NumberFormat.getCurrencyInstance();
	
	public static NumberFormat nf1dp = new DecimalFormat("#.#");

	public final static SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
	
	private Date date; // should only set hours/mins/seconds/milliseconds in constructor
	private double total;
	private List<String> formattedAmounts;
	
	public DateEntry(Date date) {
		this.date = date;
		total = 0;
		formattedAmounts = new ArrayList<String>();
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getNiceDate() {
		return sdf.format(date);
	}

	public String getFormattedTotal() {
		return nf.format(total);
	}

	public String getFormattedSummary() {
		return getNiceDate() + " - " + nf.format(total);
	}
	
	public String getFormattedDetail() {
		StringBuilder sb = new StringBuilder();
		for (String s : formattedAmounts) {
			sb.append(s);
			sb.append("\n");
		}
		return sb.toString();
	}
	
	public List<String> getFormattedAmounts() {
		// Returns the live list, so a caller's changes show up in getFormattedDetail.
		return formattedAmounts;
	}

	public void addAmount(String expense, double amount) {
		formattedAmounts.add(expense + " - " + nf.format(amount));
		// The total is only ever added to, so calling addAmount twice for one expense counts it
		// twice.
		total += amount;
	}
}
