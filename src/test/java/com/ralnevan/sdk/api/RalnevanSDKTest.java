/*
 * Tests RalnevanSDK's static API against PushServer, which is started before each test and keeps
 * one record per registered device. start() starts the SDK as an app would, waits until
 * registration has stored the xid key, and returns the server's record for that key. The tests
 * then poll that record, because the SDK reaches the server in the background while its local
 * settings change at once. Host.await idles the main looper between polls.
 */
package com.ralnevan.sdk.api;

import static com.melvetor.appointment.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.ralnevan.sdk.PreferenceStore;
import com.ralnevan.sdk.metrics.MetricAction;

import java.util.Calendar;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.Device;
import standin.PushServer;

@RunWith(Device.class)
public class RalnevanSDKTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        PushServer.start();
    }

    /** Starts the SDK as an app does and waits for the device to be registered. */
    private PushServer.Device start() throws Exception {
        RalnevanSDK.start( context, "key-1", "sender-1" );
        // The key stays null until registration completes, so this waits for it.
        await( () -> RalnevanSDK.getXidKey( context ) != null );
        return PushServer.devices.get( RalnevanSDK.getXidKey( context ) );
    }

    private static void assertRefused( final String message, final ThrowingRunnable start ) {
        assertEquals( message, assertThrows( IllegalArgumentException.class, start ).getMessage() );
    }

    @Test
    public void startChecksItsArgumentsInOrder() {
        // Each case makes only the earlier arguments valid, so the messages show the check order:
        // app key, then sender id, then context.
        assertRefused( "App Key should not be null or empty.", () -> RalnevanSDK.start( null, "", "sender" ) );
        assertRefused( "Sender Id should not be null or empty.", () -> RalnevanSDK.start( null, "key", null ) );
        assertRefused( "Context should not be null.", () -> RalnevanSDK.start( null, "key", "sender" ) );
    }

    @Test
    public void startRegistersOnFirstRunAndUpdateAndRecordsEachOpen() throws Exception {
        assertEquals( "2.0.05.09", RalnevanSDK.getSdkVerNumber() );
        // Before any start, the last open is 0 ms rather than null.
        assertEquals( 0L, RalnevanSDK.getLastAppOpen( context ).getTimeInMillis() );
        final PushServer.Device device = start();
        assertEquals( "key-1", device.appKey );
        assertEquals( "sender-1", device.senderId );
        assertEquals( "key-1", RalnevanSDK.getAppKey( context ) );
        await( () -> RalnevanSDK.getLastAppOpen( context ).getTimeInMillis() > 0 );

        final String xid = RalnevanSDK.getXidKey( context );
        final int devices = PushServer.devices.size();
        // Starting again with the same version code keeps the first app key and registers nothing
        // new.
        RalnevanSDK.start( context, "key-2", "sender-2" );
        assertEquals( "key-1", RalnevanSDK.getAppKey( context ) );

        // Raising the package's version code makes the next start count as an update.
        shadowOf( context.getPackageManager() ).getInternalMutablePackageInfo( context.getPackageName() ).versionCode = 2;
        RalnevanSDK.start( context, "key-2", "sender-2" );
        assertEquals( "key-2", RalnevanSDK.getAppKey( context ) );
        // The update reaches the server in the background and changes the existing record: the xid
        // and the number of devices stay the same.
        await( () -> "sender-2".equals( device.senderId ) );
        assertEquals( "key-2", device.appKey );
        assertEquals( xid, RalnevanSDK.getXidKey( context ) );
        assertEquals( devices, PushServer.devices.size() );
    }

    @Test
    public void lastAppOpenIsStoredAndReadBack() {
        final Calendar open = Calendar.getInstance();
        open.setTimeInMillis( 1234567890123L );
        RalnevanSDK.setLastAppOpen( context, open );
        assertEquals( 1234567890123L, RalnevanSDK.getLastAppOpen( context ).getTimeInMillis() );

        PreferenceStore.putString( context, "appLastOpen", "not a date" );
        // A stored value that does not parse gives null, unlike the 0 ms returned when nothing is
        // stored.
        assertNull( RalnevanSDK.getLastAppOpen( context ) );
    }

    @Test
    public void notificationSwitchAndIcon() throws Exception {
        final PushServer.Device device = start();
        assertTrue( RalnevanSDK.isNotificationEnabled( context ) );
        RalnevanSDK.disableNotification( context );
        // The local switch changes at once; the server's flag follows in the background.
        assertFalse( RalnevanSDK.isNotificationEnabled( context ) );
        await( () -> !device.enabled );
        RalnevanSDK.enableNotification( context );
        assertTrue( RalnevanSDK.isNotificationEnabled( context ) );
        await( () -> device.enabled );

        RalnevanSDK.setNotificationIcon( 42, context );
        assertEquals( 42, RalnevanSDK.getNotifIcon( context ) );
    }

    @Test
    public void tagsFollowOnTheService() throws Exception {
        final PushServer.Device device = start();
        RalnevanSDK.addTag( context, "news" );
        RalnevanSDK.addTag( context, "sports" );
        await( () -> device.tags.size() == 2 );
        RalnevanSDK.unTag( context, "news" );
        // Removing one tag leaves the other on the server.
        await( () -> device.tags.equals( Set.of( "sports" ) ) );
    }

    @Test
    public void metricReachesTheService() throws Exception {
        final PushServer.Device device = start();
        RalnevanSDK.addMetric( context, MetricAction.CUSTOM, "level 3" );
        // The server records the action name and the value, separated by a space.
        await( () -> device.metrics.contains( "CUSTOM level 3" ) );
    }

    @Test
    public void updateAppKeyTaskAndOtherCommandsIgnored() throws Exception {
        final PushServer.Device device = start();
        // addTask returns null even for a command that it carries out.
        assertNull( RalnevanSDK.addTask( context, "UPDATE_APPKEY", "key-9" ) );
        await( () -> "key-9".equals( device.appKey ) );
        assertEquals( "key-9", RalnevanSDK.getAppKey( context ) );

        // Command names are matched case-sensitively, so the lower-case one is ignored. There is
        // nothing to await, so the sleep gives a request time to arrive if one were sent.
        assertNull( RalnevanSDK.addTask( context, "update_appkey", "key-x" ) );
        Thread.sleep( 300 );
        assertEquals( "key-9", RalnevanSDK.getAppKey( context ) );
        assertEquals( "key-9", device.appKey );
    }
}
