/*
 * Typed getters and setters over PreferenceStore's file, one key each, plus isAppUpdated, which
 * both compares and stores the app's version code. Strings default to null when unset,
 * notifications default to on, and the icon defaults to 0.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The SDK's stored settings.
 */
public final class Settings {

    private Settings() {
    }

    /**
     * True on the first run and after an app update: the app's version code is not the one stored
     * at the last start. Stores the current one.
     */
    public static boolean isAppUpdated( final Context context ) {
        String version;
        try {
            // The version code becomes text so it can use PreferenceStore's string helpers; if the
            // package lookup fails, the version is empty.
            version = String.valueOf( context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode );
        } catch ( PackageManager.NameNotFoundException e ) {
            version = "";
        }
        // Nothing is stored before the first run, so getString gives null and the first run counts
        // as updated: a stored null and a current "7" give true and store "7", and a later start
        // with "7" gives false.
        final boolean updated = !version.equals( PreferenceStore.getString( context, "appVersion", null ) );
        if ( updated )
            PreferenceStore.putString( context, "appVersion", version );
        return updated;
    }

    /** App key. */
    public static void setAppKey( final Context context, final String appKey ) {
        PreferenceStore.putString( context, "appKey", appKey );
    }

    public static String getAppKey( final Context context ) {
        return PreferenceStore.getString( context, "appKey", null );
    }

    /** Sender id. */
    public static void setSenderId( final Context context, final String senderId ) {
        PreferenceStore.putString( context, "senderId", senderId );
    }

    public static String getSenderId( final Context context ) {
        return PreferenceStore.getString( context, "senderId", null );
    }

    /** Whether the device is registered with the push service. */
    public static void setRegistered( final Context context, final boolean registered ) {
        // Booleans and ints go through preferences directly, because PreferenceStore has helpers
        // for strings only.
        PreferenceStore.preferences( context ).edit().putBoolean( "registered", registered ).commit();
    }

    /** Notifications on or off, on by default. */
    public static void setNotificationEnabled( final Context context, final boolean enabled ) {
        PreferenceStore.preferences( context ).edit().putBoolean( "notificationEnabled", enabled ).commit();
    }

    public static boolean isNotificationEnabled( final Context context ) {
        return PreferenceStore.preferences( context ).getBoolean( "notificationEnabled", true );
    }

    /** Notification icon. */
    public static void setNotificationIcon( final int iconId, final Context context ) {
        // Takes iconId first, unlike the other setters.
        PreferenceStore.preferences( context ).edit().putInt( "notificationIcon", iconId ).commit();
    }

    public static int getNotificationIcon( final Context context ) {
        return PreferenceStore.preferences( context ).getInt( "notificationIcon", 0 );
    }

    /** The xid that the push service gave the device. */
    public static void setXid( final Context context, final String xid ) {
        PreferenceStore.putString( context, "xid", xid );
    }

    public static String getXid( final Context context ) {
        return PreferenceStore.getString( context, "xid", null );
    }
}
