/*
 * Login screen: on start it loads remembered emails from the local database into the autocomplete
 * field. The login button shows a progress dialog and runs LoginTask, whose worker step posts
 * email and password and buffers the reply into the shared field is. The UI-thread step reads is;
 * a reply that looks like a JSON array of objects is parsed, the user's name and email are saved
 * to preferences and MainMenu opens, while any other text is shown in an alert. After parsing, the
 * typed email is added to the local database if it is not already there.
 */
package com.melvetor.appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

public class Login extends Activity implements View.OnClickListener {

	private AutoCompleteTextView edtEmail;
	private EditText edtPassword;
	private Button btLogin;
	private Button btReg;
	private InputStream is;
	private String result;
	private SharedPreferences prefs;
	private String nameToSave;
	private String emailToSave;
	private ProgressDialog dialog;
	/**
	 * Sized from the cursor row count in getEmailSuggest.
	 */
	private String[] emailStrings;
	private DBAdapter db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		db = new DBAdapter(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		initUI();

		getEmailSuggest();

	}

	private void initUI() {

		edtEmail = (AutoCompleteTextView) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPasswordLogin);
		btLogin = (Button) findViewById(R.id.btLogin);
		btReg = (Button) findViewById(R.id.btRegister);

		dialog = new ProgressDialog(this);

		btLogin.setOnClickListener(this);
		btReg.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btLogin:
			dialog.setMessage("Loading... Please wait...");
			dialog.show();
			new LoginTask().execute();

			break;

		case R.id.btRegister:
			Intent register = new Intent(this, Register.class);
			startActivity(register);

			break;

		}

	}

	public void getEmailSuggest() {
		// The database is opened here and closed in finally; rows are read from the first one for
		// exactly getCount steps, so an empty table yields a zero-length array and no adapter is
		// attached.
		db.open();
		Cursor c = null;
		try {
			c = db.getEmailSuggestion();
			int emails = c.getColumnIndex("EMAIL_SUGGEST");
			c.moveToFirst();

			emailStrings = new String[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				emailStrings[i] = c.getString(emails);
				c.moveToNext();

			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			db.close();
			c.close();

		}

		if (emailStrings.length != 0) {

			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, emailStrings);

			edtEmail.setAdapter(adapter1);
		}
	}

	/**
	 * Orders the network call on a worker thread before the result handling on the UI thread; its
	 * String result is always null.
	 */
	public class LoginTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			login();
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			processResults();
			dialog.dismiss();
			super.onPostExecute(result);

		}

	};

	/**
	 * The dialog cannot be dismissed by back or outside taps, only by its Close button.
	 */
	public void alertCreator(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	public void login() {

		String email = edtEmail.getText().toString();
		String password = edtPassword.getText().toString();

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));

		// Any failure of the request replaces is with a fixed message; that text does not match
		// checkPattern, so processResults shows it in an alert.
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://booking.example/project/appointment/fetchuser.php");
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

	/**
	 * checkPattern decides the path: text such as a server error message goes straight to
	 * alertCreator, and only JSON-like text reaches parseJSON.
	 */
	public void processResults() {

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");

			}
			is.close();
			result = sb.toString();

			Log.d("Check", "" + checkPattern(result));

			if (checkPattern(result)) {

				parseJSON(result);
			} else {

				alertCreator(result);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each array element overwrites nameToSave and emailToSave and both preference keys, so with
	 * several rows the last one wins; these are the keys AppointmentActivity and MainMenu read. On
	 * JSONException the raw reply is shown instead of opening MainMenu. The email-saving step
	 * below runs either way.
	 */
	public void parseJSON(String result) {

		try {

			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				nameToSave = json_data.getString("name");
				emailToSave = json_data.getString("email");

				Log.d("name", nameToSave);
				Log.d("email", emailToSave);

				prefs.edit().putString("username", nameToSave).commit();
				prefs.edit().putString("useremail", emailToSave).commit();

			}
			Intent mainMenuIntent = new Intent(this, MainMenu.class);
			startActivity(mainMenuIntent);
			this.finish();
		} catch (JSONException e) {

			e.printStackTrace();
			alertCreator(result);
		}

		String emailInput = edtEmail.getText().toString();

		// A return of 0 means the query ran and found no matching row, so the address is new.
		if (checkEmails(emailInput) == 0) {

			try {
				db.open();
				db.saveToDB(emailInput);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}

		}
	}

	/**
	 * count starts at 2 so that a failed query reports the address as already present and nothing
	 * is saved; e.g. if checkEmail throws, 2 is returned and parseJSON skips saveToDB.
	 */
	public int checkEmails(String email) {
		int count = 2;
		db.open();
		Cursor cursor = null;

		try {
			cursor = db.checkEmail(email);
			count = cursor.getCount();
			Log.i("emailCount", "" + count);
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			db.close();
			cursor.close();

		}

		return count;

	}

	/**
	 * Searches anywhere in the text for "[" directly followed by "{", the shortest filler, then
	 * "}" directly followed by "]"; DOTALL lets the filler span line breaks. For example
	 * "[{"name":"x"}]" followed by a newline matches, while "[]" or plain error text does not. A
	 * null input makes matcher throw NullPointerException, which is caught and reported as false.
	 */
	public boolean checkPattern(String result) {
		Boolean patternresult;
		try {
			String re1 = "(\\[)"; // Literal '['
			String re2 = "(\\{)"; // Literal '{'
			String re3 = ".*?"; // Non-greedy match on filler
			String re4 = "(\\})"; // Literal '}'
			String re5 = "(\\])"; // Literal ']'

			Pattern p = Pattern.compile(re1 + re2 + re3 + re4 + re5,
					Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(result);
			if (m.find()) {

				patternresult = true;
			} else {

				patternresult = false;
			}
		} catch (NullPointerException e) {
			patternresult = false;
			e.printStackTrace();
		}
		return patternresult;

	}

}
