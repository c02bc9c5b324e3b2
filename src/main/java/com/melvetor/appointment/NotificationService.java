/*
 * Checks the server for appointments that concern the stored user and posts a status-bar
 * notification for each one returned. onStartCommand starts getAppointmentTask, whose background
 * step makes two POST requests and keeps their response streams in is and is2. Its main-thread
 * step turns each stream into text, checks it looks like a JSON array of objects, then parses it
 * into the shared listAll. After that it posts one notification per entry, and each notification
 * starts a setNotifiedTask that reports the appointment id back to the server. The two passes run
 * one after the other and reuse listAll, so each pass must finish notifying before the next pass
 * clears it.
 */
package com.melvetor.appointment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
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

public class NotificationService extends Service{
	private String email;
    /**
     * is holds the body of the pending-appointment request and is2 holds the body of the
     * rejected-appointment request; each is null when its request failed.
     */
    private InputStream is,is2;
    private NotificationManager mNotificationManager;
    /**
     * Rows of the response being processed, keyed by field name; the notify methods read their
     * title from here by list position.
     */
    private ArrayList<HashMap<String, String>> listAll;
    private String result, result2;
    private boolean notificationBoolean;

    private SharedPreferences prefs;
	
	/**
	 * Lets a client in the same process that binds to the service get the service object directly.
	 */
	public class LocalBinder extends Binder {
        NotificationService getService() {
            return NotificationService.this;
        }
    }
	
	/**
	 * listAll is created once here and then cleared and refilled by every parse, never replaced.
	 */
	public NotificationService() {
        super();
        listAll = new ArrayList<HashMap<String, String>>();
    }
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// Read only once per service instance, so turning the preference off has no effect until
    	// the service is created again.
    	notificationBoolean = prefs.getBoolean("notification", true);
    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Does nothing unless both login keys are present; the service then just stays started
        // without checking.
        if(prefs.contains("username") && prefs.contains("useremail")){
        	email = prefs.getString("useremail", "");
        	if(notificationBoolean){
        		// The HTTP calls inside the task must not run on the main thread, so the work goes
        		// through an AsyncTask.
        		new getAppointmentTask().execute();
        	}
        }
		// START_STICKY asks the system to restart the service after it is killed, which runs this
		// check again.
		return START_STICKY;
    }
    
    public void getAppointment(){
    	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Asks for appointments received by this user, with the approval and notified flags both
        // sent as "1".
        nameValuePairs.add(new BasicNameValuePair("receiveremail", email));
        nameValuePairs.add(new BasicNameValuePair("notifiedReceiver", "1"));
        nameValuePairs.add(new BasicNameValuePair("approval", "1"));
        try{
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost("http://appointments.example/project/appointment/checkPending.php");
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = httpclient.execute(httppost);
	        // The wrapped stream is kept in a field and is read later by processResults on the
	        // main thread, not here.
	        HttpEntity entity = response.getEntity();
	        is = new BufferedHttpEntity(entity).getContent();
        } catch(Exception e){
            // With is set to null, processResults fails when it builds its reader and catches that
            // exception, so no notification is shown.
            e.printStackTrace();
            is = null;
        }
    }
    
    public void getAppointmentRejected(){
    	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // This query is keyed by the sender address and sends rejected as "0", with the result
        // going to is2.
        nameValuePairs.add(new BasicNameValuePair("sendermail", email));
        nameValuePairs.add(new BasicNameValuePair("notifiedReceiver", "1"));
        nameValuePairs.add(new BasicNameValuePair("rejected", "0"));
        try{
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost("http://appointments.example/project/appointment/checkPending.php");
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        is2 = new BufferedHttpEntity(entity).getContent();
        } catch(Exception e){
            e.printStackTrace();
            is2 = null;
        }
    }
    
    /**
     * Fire-and-forget report for one appointment id: the reply is never read, only its content
     * stream is closed, and errors are only printed.
     */
    public void setNotified(int id){
    	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", id+""));
    	// The value sent includes the single quotes, so the server receives the three characters
    	// '1'.
    	nameValuePairs.add(new BasicNameValuePair("notifiedReceiver", "'1'"));
		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://project.appointments.example/appointment/updateNotify.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			entity.getContent().close();
		} catch(Exception e){
			e.printStackTrace();
		}
    }
    
  //This is how you send the notification
    public void notifyAppointment(int id, int pos) {
    	//text to be displayed on notification
    	CharSequence contentTitle = "From " + listAll.get(pos).get("senderemail");
    	//this always needs to be unique
    	int unqId = (int) (System.currentTimeMillis() & 0xfffffff);
    	//notification object
    	Notification notification = new Notification(R.drawable.ic_launcher, contentTitle, System.currentTimeMillis());
    	// Only the default lights are used; sound and vibration are left unset.
    	notification.defaults |= Notification.DEFAULT_LIGHTS;

    	// The PendingIntent to launch our activity if the user selects this notification
    	Intent appointmentPendingDetails = new Intent(getApplicationContext(), ViewPending.class);
    	// unqId is the current time in milliseconds masked to its low 28 bits, which always gives
    	// a non-negative int. It goes into both the action and the request code so that each
    	// PendingIntent differs, and FLAG_UPDATE_CURRENT does not overwrite the intent of an
    	// earlier notification.
    	appointmentPendingDetails.setAction("action_id"+unqId);
    	PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
    			unqId, appointmentPendingDetails,
    			PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	// Runs on its own background task, in parallel with posting the notification below.
    	new setNotifiedTask().execute(id);

    	// Set the info for the views that show in the notification panel.
    	notification.setLatestEventInfo(this, "New pending appointment(s)", contentTitle, contentIntent);
    	notification.contentIntent = contentIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	// The appointment id is also the notification id, so posting again for the same id
    	// replaces the earlier notification instead of adding a second one.
    	mNotificationManager.notify(id, notification);
    }
    //This is how you send the notification
    public void notifyAppointmentRejected(int id, int pos) {
    	//text to be displayed on notification
    	CharSequence contentTitle = "To " + listAll.get(pos).get("receiveremail");
    	//this always needs to be unique
    	int unqId = (int) (System.currentTimeMillis() & 0xfffffff);
    	//notification object
    	Notification notification = new Notification(R.drawable.ic_launcher, contentTitle, System.currentTimeMillis());
    	notification.defaults |= Notification.DEFAULT_LIGHTS;

    	// The PendingIntent to launch our activity if the user selects this notification
    	Intent appointmentPendingDetails = new Intent(getApplicationContext(), AppointmentActivity.class);
    	appointmentPendingDetails.setAction("action_id"+unqId);
    	PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
    			unqId, appointmentPendingDetails,
    			PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	// The same background report is made as for pending appointments.
    	new setNotifiedTask().execute(id);

    	// Set the info for the views that show in the notification panel.
    	notification.setLatestEventInfo(this, "Appointment Rejected", contentTitle, contentIntent);
    	notification.contentIntent = contentIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	// Uses the same id space as notifyAppointment, so a rejected and a pending appointment
    	// that share an id take over the same notification slot.
    	mNotificationManager.notify(id, notification);
    }

    /**
     * Only the first parameter is used, so each execute call reports a single id.
     */
    public class setNotifiedTask extends AsyncTask <Integer, Void, Void>{
		@Override
		protected Void doInBackground(Integer... params) {
			setNotified(params[0]);
			return null;
		}
    }
    
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * doInBackground makes both requests in turn and returns null, and onPostExecute then reads
	 * both streams on the main thread.
	 */
	public class getAppointmentTask extends AsyncTask <Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			getAppointment();
			getAppointmentRejected();
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Pending results go first because both passes clear and refill listAll; the rejected
			// pass only starts after the pending notifications have been posted.
			processResults();
			processResultsRejected();
			Log.d("appointment service", "done check");
			super.onPostExecute(result);
		}
	} 
	/**
	 * A missing key in any element throws JSONException before the notify loop runs, so a bad
	 * entry stops every notification from that response.
	 */
	public void parseJSON(String result){
		try{
			JSONArray jArray = new JSONArray(result);
			// only notify about the entries of this response
			listAll.clear();
			for(int i = 0; i < jArray.length(); i++){
				HashMap<String, String> hashmap = new HashMap<String, String>();
				JSONObject json_data = jArray.getJSONObject(i);
				String id = json_data.getString("id");
				String datetime = json_data.getString("datetime");
				String desc = json_data.getString("description");
				String sendermail = json_data.getString("senderemail");
				String receivermail = json_data.getString("receiveremail");
				String approval = json_data.getString("approval");
				String rejected = json_data.getString("rejected");
				Log.d("json array", json_data.getString("description"));
				hashmap.put("id", id);
				hashmap.put("datetime", datetime);
				hashmap.put("desc", desc);
				hashmap.put("senderemail", sendermail);
				hashmap.put("receiveremail", receivermail);
				hashmap.put("approval", approval);
				hashmap.put("rejected", rejected);
				// Because the list was just cleared, index i is always the end of the list, so
				// listAll keeps the order of the response.
				listAll.add(i, hashmap);
			}
			
			for(int i = 0; i < listAll.size(); i++){
				// The check is an exact string compare, so only "1" skips an entry; values such as
				// "0" or "true" are still notified. A non-numeric id throws NumberFormatException,
				// which processResults catches.
				if(!listAll.get(i).get("rejected").equals("1"))
				notifyAppointment(Integer.parseInt(listAll.get(i).get("id")), i);
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
	}
    /**
     * Unlike parseJSON, every returned entry gets a rejection notification, with no check on its
     * rejected field.
     */
    public void parseJSONRejected(String result){
		try{
			JSONArray jArray = new JSONArray(result);
			// only notify about the entries of this response
			listAll.clear();
			for(int i = 0; i < jArray.length(); i++){
				HashMap<String, String> hashmap = new HashMap<String, String>();
				JSONObject json_data = jArray.getJSONObject(i);
				String id = json_data.getString("id");
				String datetime = json_data.getString("datetime");
				String desc = json_data.getString("description");
				String sendermail = json_data.getString("senderemail");
				String receivermail = json_data.getString("receiveremail");
				String approval = json_data.getString("approval");
				String rejected = json_data.getString("rejected");
				Log.d("json array", json_data.getString("description"));
				hashmap.put("id", id);
				hashmap.put("datetime", datetime);
				hashmap.put("desc", desc);
				hashmap.put("senderemail", sendermail);
				hashmap.put("receiveremail", receivermail);
				hashmap.put("approval", approval);
				hashmap.put("rejected", rejected);
				listAll.add(i, hashmap);
			}
			
			for(int i = 0; i < listAll.size(); i++){
				notifyAppointmentRejected(Integer.parseInt(listAll.get(i).get("id")), i);
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
	}
    
	/**
	 * Returns true when the text contains "[" directly followed by "{", then any characters, then
	 * "}" directly followed by "]". For example, "[{"id":"3"}]\n" passes, while "[]" or plain text
	 * fails.
	 */
	public boolean checkPattern(String result){
		boolean patternresult = true;
		try{
			String re1= "(\\[)";	// Opening square bracket
		    String re2="(\\{)";	// Opening curly brace
		    String re3=".*?";	// Non-greedy match on filler
		    String re4="(\\})";	// Closing curly brace
		    String re5="(\\])";	// Closing square bracket
		    
		    // DOTALL lets the filler span the newlines that processResults adds after every line.
		    Pattern p = Pattern.compile(re1+re2+re3+re4+re5,Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		    Matcher m = p.matcher(result);
		    if(m.find()){patternresult=true;}
		    else{patternresult=false;}
		} catch(NullPointerException e){
			patternresult = false;
			e.printStackTrace();
			
			
		}
	    return patternresult;
	}
    /**
     * Reads all of is into result, then parses it only if checkPattern accepts it; text that is
     * not JSON is dropped without any message.
     */
    public void processResults(){
    	String line;
    	
		try{
	    	// The bytes are decoded as ISO-8859-1, and 8 is the reader's buffer size in
	    	// characters.
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	    	StringBuilder sb = new StringBuilder();
	    	while((line = reader.readLine()) != null){
	    		// readLine removes line breaks, so one "\n" is added back per line and result
	    		// always ends with a newline.
	    		sb.append(line + "\n");
	    	}
	    	is.close();
	    	result = sb.toString();
	    	if(checkPattern(result)){
	    		parseJSON(result);
	    	}
    	} catch(Exception e){
    		// Every failure is caught here, including a null stream and bad ids thrown from
    		// parsing, so the pending pass can never stop processResultsRejected from running.
    		e.printStackTrace();
    	} 		
    }
    public void processResultsRejected(){
    	String line;
    	
		try{
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(is2, "iso-8859-1"), 8);
	    	StringBuilder sb = new StringBuilder();
	    	while((line = reader.readLine()) != null){
	    		sb.append(line + "\n");
	    	}
	    	is2.close();
	    	result2 = sb.toString();
	    	if(checkPattern(result2)){
	    		parseJSONRejected(result2);
	    	}
    	} catch(Exception e){
    		e.printStackTrace();
    	} 		
    }
}
