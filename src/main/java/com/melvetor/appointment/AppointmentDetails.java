/*
 * Shows one appointment read-only: onCreate takes the appointment id from the launching intent,
 * shows a progress dialog and runs approveTask. Its background step posts the id to the server and
 * buffers the reply into the shared field is. Its UI-thread step then reads is, parses the JSON
 * array and fills the disabled text fields. The location field is also shared with the map button,
 * which searches a map app for that text.
 */
package com.melvetor.appointment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDetails extends Activity {

	private EditText edtFrom;
	private EditText edtDesc;
	private EditText edtTimeDate;
	private EditText edtLocation;
	private EditText edtStatus;
	private Button btMap;
	private String location;
	private String id;
	private InputStream is;
	private String result;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment_details_layout);

		initUI();

		// Requires the launching intent to carry extras with an "id" string; getExtras returns
		// null when there are none.
		id = this.getIntent().getExtras().getString("id");

		dialog = new ProgressDialog(this);

		Log.d("id", id);

		start();

	}

	private void initUI() {
		edtFrom = (EditText) findViewById(R.id.edtFrom);
		edtDesc = (EditText) findViewById(R.id.edtDesc);
		edtTimeDate = (EditText) findViewById(R.id.edtTimeDate);
		edtLocation = (EditText) findViewById(R.id.edtLocation);
		edtStatus = (EditText) findViewById(R.id.edtStatus);
		btMap = (Button) findViewById(R.id.btnMaps);

		// All fields are disabled so the screen only displays the data.
		edtFrom.setEnabled(false);
		edtDesc.setEnabled(false);
		edtTimeDate.setEnabled(false);
		edtLocation.setEnabled(false);
		edtStatus.setEnabled(false);

		btMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// location holds whatever parseJSON last stored; it is appended as is after "q="
				// in a geo: URI, so a map app searches for that text.
				Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("geo:0,0?q=" + location));
				startActivity(geoIntent);

			}
		});

	}

	public void start() {
		dialog.setMessage("Loading... Please wait...");
		dialog.show();
		new approveTask().execute();
	}

	/**
	 * The String result is always null and unused; the task only orders the two steps on the right
	 * threads.
	 */
	public class approveTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			// Runs on a worker thread, keeping the network call off the main thread.
			getAppointment();

			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread after getAppointment returns, so processResults may safely
			// update the EditTexts.
			processResults();

			dialog.dismiss();

			super.onPostExecute(result);

		}
	}

	/**
	 * BufferedHttpEntity reads the whole body into memory, so is can still be read later in
	 * onPostExecute. If the request throws, is stays null on the first load, the reader in
	 * processResults then throws, and its catch swallows it, leaving the fields empty.
	 */
	public void getAppointment() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", id));
		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://app.booking.example/appointment/viewPendingDetails.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = new BufferedHttpEntity(entity).getContent();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void processResults() {
		try {
			// Decodes the body as ISO-8859-1 with an 8-char buffer and rejoins the lines with "\n"
			// before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {

				sb.append(line + "\n");
			}
			is.close();

			result = sb.toString();

			parseJSON(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects a JSON array of objects; each element overwrites the fields, so with several rows
	 * the last one is shown, and an empty array leaves them blank. A non-numeric approval or
	 * rejected value throws NumberFormatException, which this catch does not handle; it reaches
	 * the catch in processResults.
	 */
	public void parseJSON(String result) {
		try {
			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				String datetime = json_data.getString("datetime");
				String desc = json_data.getString("description");
				location = json_data.getString("location");
				String sendermail = json_data.getString("senderemail");
				String approval = json_data.getString("approval");
				String rejected = json_data.getString("rejected");

				edtFrom.setText(sendermail);
				edtDesc.setText(desc);
				edtLocation.setText(location);
				edtTimeDate.setText(datetime);
				edtStatus.setText(translateStatus(Integer.parseInt(approval),
						Integer.parseInt(rejected)));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * approval 1 gives "Approved" whatever rejected is; approval 0 with rejected 1 gives
	 * "Rejected", e.g. (0, 1); approval 0 with any other rejected value gives "Not Approved"; any
	 * other approval value returns null.
	 */
	private String translateStatus(int numApproval, int numRejected) {
		String result = null;
		if (numApproval == 1) {
			result = "Approved";
		} else if (numApproval == 0) {
			if (numRejected == 1) {
				result = "Rejected";
			} else {
				result = "Not Approved";
			}
		}

		return result;

	}
}
