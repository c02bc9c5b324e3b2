/*
 * Home screen after login: it reads the saved name and email from default shared preferences for
 * the greeting and routes each button to another screen through one shared click handler. Logout
 * removes both preference keys and restarts AppointmentActivity; finding the keys gone, it opens
 * Login. The options menu is inflated from a resource.
 */
package com.melvetor.appointment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MainMenu extends Activity implements View.OnClickListener {

	private TextView txtWelcome;
	private Button btLogout;
	private Button btNewAppointment;
	private Button btPendingAppointment;
	private Button btSentAppointment;
	private Button btReceivedAppointment;
	private Button btSetting;
	private String name;
	private String email;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing keys give empty strings, so the greeting then reads "Welcome,  ()".
		name = prefs.getString("username", "");
		email = prefs.getString("useremail", "");

		initUI();

	}

	private void initUI() {
		txtWelcome = (TextView) findViewById(R.id.txtWelcome);
		btLogout = (Button) findViewById(R.id.btLogout);
		btReceivedAppointment = (Button) findViewById(R.id.btReceivedAppointment);
		btSentAppointment = (Button) findViewById(R.id.btSentAppointment);
		btNewAppointment = (Button) findViewById(R.id.btNewAppointment);
		btPendingAppointment = (Button) findViewById(R.id.btPending);
		btSetting = (Button) findViewById(R.id.btSetting);
		// With name N and email E this shows "Welcome, N (E)".
		txtWelcome.setText("Welcome, " + name + " (" + email + ")");

		btLogout.setOnClickListener(this);
		btReceivedAppointment.setOnClickListener(this);
		btNewAppointment.setOnClickListener(this);
		btPendingAppointment.setOnClickListener(this);
		btSentAppointment.setOnClickListener(this);
		btSetting.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		// Fills the options menu from R.menu.menu before deferring to the superclass result.
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onClick(View v) {
		// All six buttons share this listener and are told apart by their view id; an unknown id
		// does nothing.
		switch (v.getId()) {

		case R.id.btNewAppointment:

			Intent newAppointment = new Intent(this, NewAppointment.class);
			startActivity(newAppointment);

			break;

		case R.id.btPending:

			Intent pendingAppointment = new Intent(this, ViewPending.class);
			startActivity(pendingAppointment);

			break;

		case R.id.btReceivedAppointment:
			Intent viewAppointment = new Intent(this, ViewAppointment.class);
			startActivity(viewAppointment);

			break;

		case R.id.btSentAppointment:

			Intent viewSentAppointment = new Intent(this, ViewSentAppointment.class);
			startActivity(viewSentAppointment);

			break;

		case R.id.btSetting:

			Intent settingIntent = new Intent(this, Preferences.class);
			startActivity(settingIntent);

			break;

		case R.id.btLogout:

			// Both keys must be removed for AppointmentActivity's contains check to fail and route
			// to Login; finish drops this screen from the back stack so back cannot return to it.
			prefs.edit().remove("username").commit();
			prefs.edit().remove("useremail").commit();
			Intent start = new Intent(this, AppointmentActivity.class);
			startActivity(start);
			this.finish();

			break;
		}
	}
}
