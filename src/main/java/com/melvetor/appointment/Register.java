/*
 * Signs up a new account. The button shows a progress dialog and starts RegisterTask, whose
 * background half posts name, email and password and leaves the reply, or a fixed failure text, in
 * is. Its main-thread half has processResults read the whole reply and show it in an alert, so
 * every outcome reaches the user as the server's own text.
 */
package com.melvetor.appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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

public class Register extends Activity implements View.OnClickListener {

	private EditText edtName;
	private EditText edtEmail;
	private EditText edtPassword;
	private Button btRegister;
	/**
	 * Written by register on the background thread, then read and closed by processResults on the
	 * main thread.
	 */
	private InputStream is;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);

		initUI();

	}

	private void initUI() {

		edtName = (EditText) findViewById(R.id.edtNameReg);
		edtEmail = (EditText) findViewById(R.id.editEmailReg);
		edtPassword = (EditText) findViewById(R.id.edtPasswordReg);
		btRegister = (Button) findViewById(R.id.btRegisterReg);

		dialog = new ProgressDialog(this);

		btRegister.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only btRegister has this listener, so any click is a registration, and each click starts
		// a new task.
		dialog.setMessage("Loading... Please wait...");
		dialog.show();
		new RegisterTask().execute();

	}

	public class RegisterTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			register();
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			processResults();
			dialog.dismiss();
			super.onPostExecute(result);

		}

	};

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

	public void register() {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Fields are sent as typed, with no checks here; the server judges empty fields and
		// answers with a message that the alert shows.
		nameValuePairs.add(new BasicNameValuePair("name", edtName.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("email", edtEmail.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("password", edtPassword.getText().toString()));

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://booking.example/project/appointment/register.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);

			// BufferedHttpEntity reads the body into memory on this background thread, so
			// processResults reads it later without network.
			HttpEntity entity = response.getEntity();

			is = new BufferedHttpEntity(entity).getContent();

		} catch (Exception e) {
			// Any exception from building, sending or buffering swaps in the fixed text, so is
			// always has a stream after this method.
			e.printStackTrace();
			// the screen shows this like a message from the server
			is = new ByteArrayInputStream("Connection failed. Please try again.".getBytes());
		}
	}

	public void processResults() {

		try {
			// Each line gets a newline, so a one-line success reply reaches the alert with a
			// trailing newline, as the tests expect.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");

			}
			is.close();

			// An empty reply still opens the alert, with an empty message.
			alertCreator(sb.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
