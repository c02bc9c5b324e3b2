package com.ralnevan.sdk.api;

import android.content.Context;
import android.os.Build;

import com.ralnevan.sdk.PreferenceStore;
import com.ralnevan.sdk.Settings;
import com.ralnevan.sdk.c.Sampler;
import com.ralnevan.sdk.metrics.MetricAction;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public final class RalnevanSDK {

    private RalnevanSDK() {
    }

    public static synchronized void start( final Context context, final String appKey, final String senderId ) {

        // The checks run in this order, so a null context with an empty key reports the key error.
        if ( appKey == null || appKey.length() == 0 )
            throw new IllegalArgumentException( "App Key should not be null or empty." );

        if ( senderId == null || senderId.length() == 0 )
            throw new IllegalArgumentException( "Sender Id should not be null or empty." );

        if ( context == null )
            throw new IllegalArgumentException( "Context should not be null." );

        final boolean isAppUpdated = Settings.isAppUpdated( context );
        //this is an update then update the app key
        if ( isAppUpdated ) {
            samplingAppFirstOpen();
            
            //Save the application key in preference
            Settings.setAppKey( context, appKey );
            //Save the sender id in preference
            Settings.setSenderId( context, senderId );

            Settings.setRegistered(context, false);

            // Device registration runs only on API level 8 or higher. Older devices skip it but
            // still start the thread below.
            if (Build.VERSION.SDK_INT >= 8) {
	            //Run the register device id
	            final Thread ralnevanRDThread = new Thread( new RegisterDeviceTask( context ) );
	            ralnevanRDThread.start();
            }

        }		
        // This thread starts on every call, whether or not Settings.isAppUpdated returned true.
        final Thread ralnevanAIThread = new Thread( new RecordAppOpenTask( context ) );
        ralnevanAIThread.start();
    }

    /**
     * sampling on app first launch
     */
    private static void samplingAppFirstOpen() {
    	Sampler.start();
    	Sampler.end();
    }

    public static String getSdkVerNumber() {
        return "2.0.05.09";
    }

    public static boolean isNotificationEnabled( final Context context ) {
        return Settings.isNotificationEnabled( context );
    }

    public static void enableNotification( final Context context ) {
        // The flag is written on the calling thread before the background thread starts.
        Settings.setNotificationEnabled( context, true );

        final Thread ralnevanENThread = new Thread( new EnableNotificationTask( context ) );
        ralnevanENThread.start();
    }

    public static void disableNotification( final Context context ) {
        Settings.setNotificationEnabled( context, false );

        final Thread ralnevanDNThread = new Thread( new DisableNotificationTask( context ) );
        ralnevanDNThread.start();
    }

    public static void setNotificationIcon( final int iconId, final Context context ) {
        Settings.setNotificationIcon( iconId, context );
    }

    public static int getNotifIcon( final Context context ) {
        return Settings.getNotificationIcon( context );
    }

    public static void addTag( final Context context, final String tag ) {
    	// Below API level 8 the tag is dropped silently, with no thread started.
    	if (Build.VERSION.SDK_INT < 8) {
    		return;
    	}

        final Thread ralnevanAddTagThread = new Thread( new AddTagTask( tag, context ) );
        ralnevanAddTagThread.start();
    }

    public static void unTag( final Context context, final String tag ) {
    	if (Build.VERSION.SDK_INT < 8) {
    		return;
    	}
        final Thread ralnevanUnTagThread = new Thread( new UnTagTask( tag, context ) );
        ralnevanUnTagThread.start();
    }

    public static void addMetric( final Context context, final MetricAction metricAction, final String data ) {
        final Thread metricThread = new Thread( new AddMetricTask( context, metricAction, data ) );
        metricThread.start();
    }

    /**
     *
     * This method call is used to start any asynchronous tasks that it needs to run. It never blocks!
     * Current tasks implemented:
     *      UPDATE_APPKEY- updates the application key.
     *
     * @param command immutable string that identifies the particular task.
     * @param commandArg immutable generic object whose parameters is specified based on each task.
     * @return null or an object is returned.
     */
    public static Object addTask( final Context context, final String command, final Object commandArg ) {
        // A null command throws NullPointerException here. Any command other than UPDATE_APPKEY is
        // ignored, and the method always returns null.
        if( command.equals( "UPDATE_APPKEY" ) ) {
            new Thread( new UpdateAppKeyTask( context, commandArg ) ).start();
        }

        return null;
    }

    public static String getAppKey( final Context context) {
        return Settings.getAppKey(context);
    }

    public static String getXidKey( final Context context) {
        return Settings.getXid(context);
    }

    /**
     * Get the time when the last app launch happen. If the app haven't open
     * before, it would return a calendar with timestamp set to the epoch.
     * Returns null if the stored value cannot be parsed.
     */
    static Calendar getLastAppOpen(final Context context) {
        Calendar lastAppOpen = null;
        try {
            // When nothing is stored under appLastOpen, the formatted epoch is used as the
            // default, so a first launch yields a calendar at time zero.
            final String val = PreferenceStore.getString(context, "appLastOpen", PreferenceStore.format(new Date(0L)));
            lastAppOpen = PreferenceStore.parse(val);
        } catch (ParseException e) {
        }
        return lastAppOpen;
    }

    /**
     * Store the time of the last app launch.
     */
    static void setLastAppOpen(final Context context, final Calendar lastAppOpen) {
        // lastAppOpen must not be null, or getTime throws NullPointerException.
        PreferenceStore.putString(context, "appLastOpen", PreferenceStore.format(lastAppOpen.getTime()));
    }
}
