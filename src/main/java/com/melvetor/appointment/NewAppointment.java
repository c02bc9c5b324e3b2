/*
 * Collects a new appointment's receiver, description, location, date and time and posts them with
 * the signed-in user's email. The pickers write formatted text into two TextViews that are sent as
 * they stand. The create button shows a progress dialog and starts NewAppointmentTask. Its
 * background half sends the form and leaves the reply, or a fixed failure text, in is. Its
 * main-thread half has processResults read that stream and show it in an alert.
 */
package com.melvetor.appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NewAppointment extends Activity implements View.OnClickListener {

	private TextView txtTimeView;
	private TextView txtDateView;
	private Button btPickTime;
	private Button btPickDate;
	private Button btCreateNewApp;
	private EditText edtEmail;
	private EditText edtDesc;
	private EditText edtLocation;
	private String email;
	private SharedPreferences prefs;
	private InputStream is;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_appointment);

		// Retrieve user's email
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Read once, when the screen is created; with no stored user the empty default goes out as
		// senderemail.
		email = prefs.getString("useremail", "");

		initUI();

	}

	private void initUI() {
		txtTimeView = (TextView) findViewById(R.id.txtTimeView);
		btPickTime = (Button) findViewById(R.id.btpickTime);
		txtDateView = (TextView) findViewById(R.id.txtDateView);
		btPickDate = (Button) findViewById(R.id.btpickDate);
		edtEmail = (EditText) findViewById(R.id.edtEmailNewApp);
		edtDesc = (EditText) findViewById(R.id.edtDesc);
		edtLocation = (EditText) findViewById(R.id.edtLocation);
		btCreateNewApp = (Button) findViewById(R.id.btCreateNewApp);

		// One dialog is created here and reused for every submit.
		dialog = new ProgressDialog(this);

		btPickTime.setOnClickListener(this);
		btPickDate.setOnClickListener(this);
		btCreateNewApp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both picker dialogs open at the current date and time.
		Calendar now = Calendar.getInstance();
		switch (v.getId()) {

		case R.id.btpickTime:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// The true argument below asks for a 24-hour picker, and %02d pads to two
					// digits, so hour 9 and minute 5 are written 09:05.
					txtTimeView.setText(String.format("%02d:%02d", hourOfDay, minute));
				}
			}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();

			break;

		case R.id.btpickDate:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months start at 0, so month + 1 writes 01 to 12; the year is
					// padded to four digits.
					txtDateView.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();

			break;

		case R.id.btCreateNewApp:
			dialog.setMessage("Loading... Please wait...");
			dialog.show();
			new NewAppointmentTask().execute();

			break;
		}
	}

	public class NewAppointmentTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			sendAppointment();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// processResults runs before dismiss, so the alert opens while the progress dialog is
			// still up and stays after it closes.
			processResults();
			dialog.dismiss();
			super.onPostExecute(result);
		}
	}

	public void alertCreator(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void sendAppointment() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("senderemail", email));
		nameValuePairs.add(new BasicNameValuePair("receiveremail", edtEmail.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("description", edtDesc.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("location", edtLocation.getText().toString()));
		// Date and time are sent as the views' text, yyyy-MM-dd and HH:mm once picked.
		nameValuePairs.add(new BasicNameValuePair("date", txtDateView.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("time", txtTimeView.getText().toString()));
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://appointments.example/project/appointment/newAppointment.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			// Buffering reads the body into memory here on the background thread, so
			// processResults reads no network on the main thread.
			HttpEntity entity = response.getEntity();
			is = new BufferedHttpEntity(entity).getContent();

		} catch (Exception e) {
			// Any exception while building, sending or buffering lands here, so processResults
			// always has a stream to read.
			e.printStackTrace();
			// the screen shows this like a message from the server
			is = new ByteArrayInputStream("Connection failed. Please try again.".getBytes());
		}
	}

	public void processResults() {
		try {
			// Each line gets a newline, so a one-line reply OK shows in the alert as "OK\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

			alertCreator(sb.toString());
		} catch (Exception e) {
			// A read failure is only printed, and no alert is shown.
			e.printStackTrace();
		}
	}
}
