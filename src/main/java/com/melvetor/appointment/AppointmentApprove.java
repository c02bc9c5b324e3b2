/*
 * Shows one pending appointment's details as read-only fields and lets the user approve, reject or
 * reset it on the server. onCreate reads the appointment id from the starting Intent and starts
 * getDetailsTask. That task posts the id, and back on the main thread readResult and parseJSON
 * fill the fields and location from the reply. Each decision button starts an updateTask with flag
 * values, and the screen returns to ViewPending once that post finishes. post only leaves the
 * reply stream in the shared is field, so readResult must run after the post whose answer it
 * reads.
 */
package com.melvetor.appointment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class AppointmentApprove extends Activity implements View.OnClickListener {

	private EditText edtFrom;
	private EditText edtDesc;
	private EditText edtTimeDate;
	private EditText edtLocation;
	private EditText edtStatus;
	private Button btMap;
	private Button btUndo;
	private Button btApprove;
	private Button btReject;
	private Button btCancel;
	/**
	 * Set by parseJSON; btMap passes it as the map search text.
	 */
	private String location;
	private String id;
	private InputStream is;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pending_details);

		initUI();

		// The starting Intent must carry extras with an "id" string; every post from this screen
		// sends it.
		id = this.getIntent().getExtras().getString("id");

		dialog = new ProgressDialog(this);

		dialog.setMessage("Loading... Please wait...");
		// The dialog stays up until getDetailsTask's onPostExecute dismisses it, which also
		// happens after a read or parse failure.
		dialog.show();
		new getDetailsTask().execute();

	}

	private void initUI() {
		edtFrom = (EditText) findViewById(R.id.edtFrom);
		edtDesc = (EditText) findViewById(R.id.edtDesc);
		edtTimeDate = (EditText) findViewById(R.id.edtTimeDate);
		edtLocation = (EditText) findViewById(R.id.edtLocation);
		edtStatus = (EditText) findViewById(R.id.edtStatus);
		btMap = (Button) findViewById(R.id.btMap);
		btUndo = (Button) findViewById(R.id.btUndo);
		btApprove = (Button) findViewById(R.id.btApprove);
		btReject = (Button) findViewById(R.id.btReject);
		btCancel = (Button) findViewById(R.id.btCancel);

		edtFrom.setEnabled(false);
		edtDesc.setEnabled(false);
		edtTimeDate.setEnabled(false);
		edtLocation.setEnabled(false);
		edtStatus.setEnabled(false);

		btMap.setOnClickListener(this);
		btUndo.setOnClickListener(this);
		btApprove.setOnClickListener(this);
		btReject.setOnClickListener(this);
		btCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btMap:
			// With coordinates 0,0 and a q parameter, the geo URI asks a maps app to search for
			// the location text rather than show a point.
			Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("geo:0,0?q=" + location));
			startActivity(geoIntent);

			break;

		case R.id.btApprove:
			// updateTask takes approval, rejected and an optional notifiedReceiver in that order;
			// approve sends approval 1 and rejected 0.
			new updateTask().execute("1", "0");

			break;

		// a rejected appointment is notified again, to its sender
		case R.id.btReject:
			// Only this button sends a third value, so only a reject posts notifiedReceiver, here
			// as 0.
			new updateTask().execute("0", "1", "0");

			break;

		case R.id.btUndo:
			// Undo clears both flags, which translateStatus shows as Not Approved.
			new updateTask().execute("0", "0");

			break;

		case R.id.btCancel:
			backToPending();

			break;
		}
	}

	public void backToPending() {
		// Starting ViewPending and finishing this activity keeps this screen off the back stack,
		// so Back does not return to it.
		Intent pending = new Intent(this, ViewPending.class);
		startActivity(pending);
		this.finish();
	}

	public class getDetailsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread; only the post happens here, and the reply is read later in
			// onPostExecute.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id", id));
			post("http://app.booking.example/appointment/viewPendingDetails.php", nameValuePairs);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// post has already buffered the body, so reading it here on the main thread needs
				// no network; any read or parse failure is printed, and fields not yet set stay
				// empty.
				parseJSON(readResult());
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.dismiss();
			super.onPostExecute(result);
		}
	}

	public class updateTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id", id));
			nameValuePairs.add(new BasicNameValuePair("approval", params[0]));
			nameValuePairs.add(new BasicNameValuePair("rejected", params[1]));
			// With two arguments the server gets only approval and rejected.
			if (params.length > 2) {
				nameValuePairs.add(new BasicNameValuePair("notifiedReceiver", params[2]));
			}
			post("http://app.booking.example/appointment/updateApproval.php", nameValuePairs);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			backToPending();
			super.onPostExecute(result);
		}
	}

	public void post(String url, ArrayList<NameValuePair> nameValuePairs) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			// Wrapping in BufferedHttpEntity reads a streamed body into memory, so the content is
			// still readable after this method returns; any exception is printed and leaves is as
			// it was.
			HttpEntity entity = response.getEntity();
			is = new BufferedHttpEntity(entity).getContent();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String readResult() throws Exception {
		// ISO-8859-1 maps every byte to one char, so no byte sequence fails to decode; 8 is the
		// reader's buffer size in chars.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"iso-8859-1"), 8);
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Every line, the last included, gets a newline, so a one-line reply [] comes back as
			// "[]\n".
			sb.append(line + "\n");
		}
		is.close();
		return sb.toString();
	}

	public void parseJSON(String result) throws JSONException {
		// The reply must be a JSON array of objects with string fields location, senderemail,
		// description, datetime, approval and rejected. Each row overwrites the fields, so with
		// several rows the last one shows, and an empty array changes nothing.
		JSONArray jArray = new JSONArray(result);
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject json_data = jArray.getJSONObject(i);
			location = json_data.getString("location");

			edtFrom.setText(json_data.getString("senderemail"));
			edtDesc.setText(json_data.getString("description"));
			edtLocation.setText(location);
			edtTimeDate.setText(json_data.getString("datetime"));
			// approval and rejected arrive as numeric strings; Integer.parseInt throws
			// NumberFormatException on anything else, which onPostExecute catches.
			edtStatus.setText(translateStatus(Integer.parseInt(json_data.getString("approval")),
					Integer.parseInt(json_data.getString("rejected"))));
		}
	}

	private String translateStatus(int numApproval, int numRejected) {
		// approval 1 gives Approved whatever rejected is; approval 0 gives Rejected when rejected
		// is 1 and Not Approved otherwise; any other approval value returns null.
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
