/*
 * Lists the appointments the server returns for the user's saved email as sender, each with a
 * status line, and opens AppointmentDetails when a row is tapped. onCreate wires the adapter and
 * starts a chain of two tasks. getAppointmentTask fetches in the background into the shared field
 * is and then starts processTask. processTask reads and parses is in the background into listAll,
 * then builds the row strings in list on the UI thread. A body that does not look like a JSON
 * array is shown in a dismissible alert and the list stays empty.
 */
package com.melvetor.appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class ViewSentAppointment extends Activity {
	private ListView listViewAppointment;
	/**
	 * Row strings for the adapter; entry i comes from listAll entry i, so a tapped position also
	 * indexes listAll.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * One map per appointment, including a rejected key; filled on processTask's background thread
	 * and read on the UI thread only after that thread finishes.
	 */
	private ArrayList<HashMap<String, String>> listAll = new ArrayList<HashMap<String, String>>();
	private ArrayAdapter<String> adapter;
	private SharedPreferences prefs;
	private String email;
	/**
	 * Set by getAppointment, then consumed and closed by processResults; a failed request stores a
	 * message stream here instead of leaving it null.
	 */
	private InputStream is;
	private String result;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sent_appointment);

		// Retrieve user's email
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty string is posted when no email has been saved.
		email = prefs.getString("useremail", "");

		dialog = new ProgressDialog(this);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);

		initUI();
		start();
	}

	private void initUI() {
		listViewAppointment = (ListView) findViewById(R.id.listViewAppointment);
		listViewAppointment.setAdapter(adapter);
		listViewAppointment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				Intent details = new Intent(ViewSentAppointment.this,
						AppointmentDetails.class);
				details.putExtra("id", listAll.get(pos).get("id"));
				// Unlike the pending list, this screen stays open, so Back from AppointmentDetails
				// returns here.
				startActivity(details);
			}
		});
	}

	public void start() {
		dialog.setMessage("Loading... Please wait...");
		dialog.show();

		new getAppointmentTask().execute();
	}

	public class getAppointmentTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			getAppointment();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog closes before parsing starts, so reading and parsing run without
			// it.
			dialog.dismiss();
			new processTask().execute();
			super.onPostExecute(result);
		}
	}
	
	public class processTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void...params){
			// Reading and parsing happen off the UI thread; only populateToList, in onPostExecute,
			// touches the adapter.
			processResults();
			return null;
		};
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs even when parsing failed or the body was not JSON; listAll is then empty or
			// partial, and only the maps already parsed appear.
			populateToList();
			super.onPostExecute(result);
		}
	}

	/**
	 * Close only dismisses the dialog, leaving the empty list on screen.
	 */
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

	public void getAppointment() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("senderemail", email));
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://appointments.example/project/appointment/getSentAppByMail.php");

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = new BufferedHttpEntity(entity).getContent();

		} catch (Exception e) {
			e.printStackTrace();
			// the screen shows this like a message from the server
			is = new ByteArrayInputStream("Connection failed. Please try again.".getBytes());
		}
	}

	public void processResults() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();

			// check pattern return
			Log.d("Check", "" + checkPattern(result));

			// For example, a body holding [{"id":"3",...}] is parsed, while "[]" or the
			// connection-failure text becomes the alert message.
			if (checkPattern(result)) {
				parseJSON(result);
			} else {
				// this runs in processTask's background thread: the dialog needs the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						alertCreator(result);
					}
				});
			}
		} catch (Exception e) {
			// Failures are only logged; processTask still continues to populateToList.
			e.printStackTrace();
		}
	}

	public void parseJSON(String result) {
		try {
			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String, String> hashmap = new HashMap<String, String>();
				JSONObject json_data = jArray.getJSONObject(i);
				String id = json_data.getString("id");
				String datetime = json_data.getString("datetime");
				String desc = json_data.getString("description");
				String sendermail = json_data.getString("senderemail");
				String receivermail = json_data.getString("receiveremail");
				String approval = json_data.getString("approval");
				// Besides the six keys the pending list reads, each object here must also have
				// rejected; a missing key throws and ends the loop with earlier maps kept.
				String rejected = json_data.getString("rejected");

				Log.d("json array", json_data.getString("description"));

				hashmap.put("id", id);
				hashmap.put("datetime", datetime);
				hashmap.put("desc", desc);
				hashmap.put("senderemail", sendermail);
				hashmap.put("receiveremail", receivermail);
				hashmap.put("approval", approval);
				hashmap.put("rejected",rejected);
				// listAll is empty before the single parse, so index i appends.
				this.listAll.add(i, hashmap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void populateToList() {
		for (int i = 0; i < this.listAll.size(); i++) {
			// Row text is "desc to receiveremail on datetime" plus a status line; approval and
			// rejected must be integer strings, or Integer.parseInt throws on the UI thread.
			this.list.add(this.listAll.get(i).get("desc") + " to "
					+ this.listAll.get(i).get("receiveremail") + " on "
					+ this.listAll.get(i).get("datetime") + "\nStatus: "
					+ translateStatus(Integer.parseInt(this.listAll.get(i)
							.get("approval")), Integer.parseInt(this.listAll.get(i)
									.get("rejected"))));
		}
		// Needed because the adapter wraps list directly.
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Approval 1 gives "Approved" whatever rejected is; approval 0 with rejected 1 gives
	 * "Rejected"; approval 0 with any other rejected value gives "Not Approved". Any other
	 * approval value returns null, which prints as "Status: null".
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

	/*
	 * Checks whether the response looks like a JSON array of objects.
	 */
	public boolean checkPattern(String result) {
		boolean patternresult = false;
		try {
			String re1 = "(\\[)"; // Opening square bracket
			String re2 = "(\\{)"; // Opening curly brace
			String re3 = ".*?"; // Non-greedy match on filler
			String re4 = "(\\})"; // Closing curly brace
			String re5 = "(\\])"; // Closing square bracket

			// DOTALL lets the filler span lines, and find accepts "[{...}]" anywhere in the text,
			// not only the whole body.
			Pattern p = Pattern.compile(re1 + re2 + re3 + re4 + re5,
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			Matcher m = p.matcher(result);
			if (m.find()) {
				patternresult = true;
			} else {
				patternresult = false;
			}
		} catch (NullPointerException e) {
			// A null result counts as no match.
			patternresult = false;
			e.printStackTrace();
		}
		return patternresult;
	}
}
