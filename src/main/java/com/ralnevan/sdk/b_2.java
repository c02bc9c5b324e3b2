package com.ralnevan.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The SDK's stored settings.
 */
public final class b_2 {

    private b_2() {
    }

    /**
     * True on the first run and after an app update: the app's version code is not the one stored
     * at the last start. Stores the current one.
     */
    public static boolean g( final Context context ) {
        String version;
        try {
            version = String.valueOf( context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode );
        } catch ( PackageManager.NameNotFoundException e ) {
            version = "";
        }
        final boolean updated = !version.equals( a_2.a( context, "appVersion", null ) );
        if ( updated )
            a_2.b( context, "appVersion", version );
        return updated;
    }

    /** App key. */
    public static void b( final Context context, final String appKey ) {
        a_2.b( context, "appKey", appKey );
    }

    public static String i( final Context context ) {
        return a_2.a( context, "appKey", null );
    }

    /** Sender id. */
    public static void a( final Context context, final String senderId ) {
        a_2.b( context, "senderId", senderId );
    }

    public static String h( final Context context ) {
        return a_2.a( context, "senderId", null );
    }

    /** Whether the device is registered with the push service. */
    public static void b( final Context context, final boolean registered ) {
        a_2.a( context ).edit().putBoolean( "registered", registered ).commit();
    }

    /** Notifications on or off, on by default. */
    public static void a( final Context context, final boolean enabled ) {
        a_2.a( context ).edit().putBoolean( "notificationEnabled", enabled ).commit();
    }

    public static boolean f( final Context context ) {
        return a_2.a( context ).getBoolean( "notificationEnabled", true );
    }

    /** Notification icon. */
    public static void a( final int iconId, final Context context ) {
        a_2.a( context ).edit().putInt( "notificationIcon", iconId ).commit();
    }

    public static int e( final Context context ) {
        return a_2.a( context ).getInt( "notificationIcon", 0 );
    }

    /** The xid that the push service gave the device. */
    public static void m( final Context context, final String xid ) {
        a_2.b( context, "xid", xid );
    }

    public static String n( final Context context ) {
        return a_2.a( context, "xid", null );
    }
}
