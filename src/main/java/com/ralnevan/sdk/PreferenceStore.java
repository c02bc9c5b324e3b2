/*
 * Wraps the SDK's own private preferences file and turns dates into a fixed text form and back;
 * every write commits at once.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's store: strings kept by key in the app's private preferences, and dates written there as text.
 */
public final class PreferenceStore {

    /**
     * Milliseconds and a numeric zone offset are kept, so parse gets back the exact instant that
     * format wrote.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

    private PreferenceStore() {
    }

    public static SharedPreferences preferences( final Context context ) {
        return context.getSharedPreferences( "com.ralnevan.sdk", Context.MODE_PRIVATE );
    }

    public static String getString( final Context context, final String key, final String defValue ) {
        return preferences( context ).getString( key, defValue );
    }

    public static void putString( final Context context, final String key, final String value ) {
        preferences( context ).edit().putString( key, value ).commit();
    }

    public static String format( final Date date ) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits the same on any device locale.
        return new SimpleDateFormat( DATE_FORMAT, Locale.US ).format( date );
    }

    public static Calendar parse( final String text ) throws ParseException {
        final Calendar calendar = Calendar.getInstance();
        // Text not in DATE_FORMAT throws ParseException; the Calendar holds the parsed instant in
        // the default zone.
        calendar.setTime( new SimpleDateFormat( DATE_FORMAT, Locale.US ).parse( text ) );
        return calendar;
    }
}
