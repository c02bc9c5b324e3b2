/*
 * Checks the background service that the app's alarm runs. The service posts one notification for
 * each new pending appointment the user received and for each rejected appointment the user sent.
 * It marks each appointment's notifiedReceiver so the next run skips it, and it posts nothing
 * while the settings checkbox is off. runAlarm builds the screen that schedules the alarm and
 * starts NotificationService with the intent that the alarm carries. posted reads back what the
 * notification manager received.
 */
package com.melvetor.appointment;

import static com.melvetor.appointment.Host.await;
import static com.melvetor.appointment.Host.follow;
import static com.melvetor.appointment.Host.row;
import static com.melvetor.appointment.Host.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Device;

@RunWith(Device.class)
public class NotificationsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notifications = shadowOf(manager);

	/** Starts the app for this user and runs the service as the alarm that it sets would. */
	private void runAlarm() {
		Robolectric.buildActivity(AppointmentActivity.class).setup();
		// The alarm's PendingIntent keeps the intent it was made with, so starting the service
		// with that intent matches what the alarm would deliver.
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(NotificationService.class, alarm).create().startCommand(0, 1);
	}

	private List<String> posted() {
		List<String> posted = new ArrayList<String>();
		for (Notification n : notifications.getAllNotifications()) {
			posted.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// Sorted, so the order in which the service posts does not matter to the asserts.
		Collections.sort(posted);
		return posted;
	}

	@Test
	public void settingsSwitchTurnsNotificationsOff() throws Exception {
		Host.storeUser("Ava", "ava@settings.example");
		send("ben@settings.example", "ava@settings.example", "Unseen");
		Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.btSetting).performClick();
		PreferenceActivity settings = (PreferenceActivity) follow(menu);
		assertTrue(((CheckBoxPreference) settings.findPreference("notification")).isChecked());
		// Position 0 is the notification checkbox, which starts checked; one tap turns it off.
		settings.getListView().performItemClick(null, 0, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification", true));

		runAlarm();
		// There is no change to wait for, so the sleep gives background work time and the await
		// idles the main looper once.
		Thread.sleep(500);
		await(() -> true);
		assertTrue(notifications.getAllNotifications().isEmpty());
		// With notifications off, even the flag is left unwritten.
		assertEquals("0", row("ben@settings.example", "Unseen").getString("notifiedReceiver"));
	}

	@Test
	public void serviceNotifiesEachNewPendingAndRejectedOnce() throws Exception {
		send("wes@notify.example", "vic@notify.example", "One");
		send("xen@notify.example", "vic@notify.example", "Two");
		// Approved and Declined are received but no longer pending, so neither is reported. Turned
		// down was sent by Vic and rejected, which gives the rejection notice.
		Host.update(send("yan@notify.example", "vic@notify.example", "Approved"), "approval", "1");
		Host.update(send("wes@notify.example", "vic@notify.example", "Declined"), "rejected", "1");
		Host.update(send("vic@notify.example", "zoe@notify.example", "Turned down"), "rejected", "1");
		Host.storeUser("Vic", "vic@notify.example");

		runAlarm();
		await(() -> "1".equals(row("vic@notify.example", "Turned down").optString("notifiedReceiver"))
				&& "1".equals(row("wes@notify.example", "One").optString("notifiedReceiver"))
				&& "1".equals(row("xen@notify.example", "Two").optString("notifiedReceiver")));
		assertEquals(List.of("Appointment Rejected: To zoe@notify.example",
				"New pending appointment(s): From wes@notify.example",
				"New pending appointment(s): From xen@notify.example"), posted());
		// A rejected appointment that Vic received is not marked as notified.
		assertEquals("0", row("wes@notify.example", "Declined").getString("notifiedReceiver"));

		// Clearing the posted list lets the second run show only what it adds. One, Two and Turned
		// down are already marked, so they are not posted again.
		manager.cancelAll();
		send("ann@notify.example", "vic@notify.example", "Three");
		runAlarm();
		await(() -> notifications.size() > 0 && "1".equals(row("ann@notify.example", "Three").optString("notifiedReceiver")));
		assertEquals(List.of("New pending appointment(s): From ann@notify.example"), posted());
	}
}
