package finance.tracker;

import android.app.Application;

import java.util.Date;

public class FinancesTrackerApplication extends Application {
	
	private Date date;
	@Override
	public void onCreate() {
		super.onCreate();
		// Defaults to the moment the process starts. It is null until onCreate runs.
		date = new Date();
		// TODO - do we want to do it here or in constructor?
	}
	
	Date getDate() {
		return date;
	}
	
	void setDate(Date date) {
		this.date = date;
	}
}
