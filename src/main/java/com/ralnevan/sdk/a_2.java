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
public final class a_2 {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

    private a_2() {
    }

    public static SharedPreferences a( final Context context ) {
        return context.getSharedPreferences( "com.ralnevan.sdk", Context.MODE_PRIVATE );
    }

    public static String a( final Context context, final String key, final String defValue ) {
        return a( context ).getString( key, defValue );
    }

    public static void b( final Context context, final String key, final String value ) {
        a( context ).edit().putString( key, value ).commit();
    }

    public static String a( final Date date ) {
        return new SimpleDateFormat( DATE_FORMAT, Locale.US ).format( date );
    }

    public static Calendar b( final String text ) throws ParseException {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime( new SimpleDateFormat( DATE_FORMAT, Locale.US ).parse( text ) );
        return calendar;
    }
}
