/*
 * Startup router: it reads the saved user name and email from default shared preferences and opens
 * Login when either key is absent, otherwise makeDecision picks the next screen. Before opening
 * MainMenu it schedules a repeating alarm that starts NotificationService, and every path finishes
 * this activity so it never stays on the back stack.
 */
package com.melvetor.appointment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class AppointmentActivity extends Activity {

	private SharedPreferences prefs;
	private String name;
	private String email;
	private AlarmManager am;
	private PendingIntent pi;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (prefs.contains("username") && prefs.contains("useremail")) {
			name = prefs.getString("username", "");
			email = prefs.getString("useremail", "");
			makeDecision();

		} else {
			Intent loginIntent = new Intent(this, Login.class);
			startActivity(loginIntent);
			this.finish();

		}

	}

	/**
	 * The first delay and the repeat interval are both 60 * 1000 = 60,000 ms, counted on time
	 * since boot, and the alarm may wake the device; inexact repeating lets the system shift
	 * deliveries.
	 */
	public void createService() {
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(this, NotificationService.class);
		pi = PendingIntent.getService(this, 0, i, 0);
		int minutes = 1;

		if (minutes > 0) {
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 60 * 1000, 60 * 1000, pi);

		}

	}

	public void cancelNotification() {
		// am is only assigned in createService, so before that call this does nothing.
		if (am != null) {
			am.cancel(pi);

		}
	}

	public void makeDecision() {

		Intent loginIntent = new Intent(this, Login.class);
		Intent mainMenuIntent = new Intent(this, MainMenu.class);

		// Login is chosen only when both values are empty; a stored name with an empty email still
		// opens MainMenu.
		if (name.equals("") && email.equals("")) {
			startActivity(loginIntent);
			this.finish();

		} else {
			startActivity(mainMenuIntent);
			createService();
			this.finish();

		}
	}
}
