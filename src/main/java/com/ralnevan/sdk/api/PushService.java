/*
 * Builds a URL-encoded form from alternating keys and values, posts it to the service path and
 * returns the first line of the reply. A status other than 200, or any IOException, gives null.
 */
package com.ralnevan.sdk.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a form to the push service and gives back the first line of its answer, or null when it fails.
 */
final class PushService {

    private static final String SERVICE = "http://push.ralnevan.example/v2/";

    private PushService() {
    }

    static String post( final String path, final String... form ) {
        try {
            final StringBuilder body = new StringBuilder();
            for ( int i = 0; i < form.length; i += 2 ) {
                if ( body.length() > 0 )
                    body.append( '&' );
                // Only values are encoded, and null becomes empty, so ("xid", null, "tag", "a b")
                // makes xid=&tag=a+b. form must have an even length, or form[i + 1] throws
                // ArrayIndexOutOfBoundsException, which is not caught.
                body.append( form[i] ).append( '=' ).append( URLEncoder.encode( form[i + 1] == null ? "" : form[i + 1], "UTF-8" ) );
            }
            final HttpURLConnection connection = (HttpURLConnection) new URL( SERVICE + path ).openConnection();
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput( true );
            connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
            final OutputStream out = connection.getOutputStream();
            out.write( body.toString().getBytes( "UTF-8" ) );
            out.close();
            // Other success codes, such as 204, also give null.
            if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                return null;
            final BufferedReader reader = new BufferedReader( new InputStreamReader( connection.getInputStream(), "UTF-8" ) );
            // null as well when the body is empty.
            final String answer = reader.readLine();
            reader.close();
            return answer;
        } catch ( IOException e ) {
            return null;
        }
    }
}
