/*
 * Shared static helpers for the app's tests. The screen helpers idle Robolectric's main looper and
 * read the queue of intents that an activity started. The data helpers call BookingServer.answer
 * in the same process, so seeding and reading rows needs no HTTP and takes effect at once.
 */
package com.melvetor.appointment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppStart;
import standin.BookingServer;

/** Does Android's part between the screens: waits for their background work and follows what they start. */
public final class Host {

	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Tries up to 500 rounds with a 20 ms sleep between them, about 10 seconds, before
		// failing. Each round first idles the main looper so that results posted from background
		// work run, so even a condition that is already true gets one idle.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each started activity is
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		return AppStart.open(next);
	}

	static Activity awaitNext(Activity from) throws Exception {
		// peek leaves the intent queued for follow to take.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from);
	}

	/** The message that the screen shows next in a dialog, which is then closed. */
	static String awaitMessage() throws InterruptedException {
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog, so it is excluded here. isShowing skips a
			// message dialog that an earlier call already dismissed.
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		});
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.dismiss();
		return shadowOf(alert).getMessage().toString();
	}

	static void storeUser(String name, String email) throws Exception {
		BookingServer.start();
		// commit writes synchronously, so the user is in place before the next activity is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("username", name).putString("useremail", email).commit();
	}

	/** An appointment from one user to another, with its id. */
	static String send(String from, String to, String description) throws JSONException {
		BookingServer.answer("newAppointment.php", Map.of("senderemail", from, "receiveremail", to,
				"description", description, "location", "Main Street 1", "date", "2026-12-24", "time", "10:00"));
		// If the sender already has an appointment with this description, the first one's id is
		// returned.
		return row(from, description).getString("id");
	}

	/** The stand-in's row of an appointment. */
	static JSONObject row(String from, String description) {
		String answer = BookingServer.answer("getSentAppByMail.php", Map.of("senderemail", from));
		try {
			// A plain message such as "No appointment found." is not an array, so it counts as no
			// rows and gives null.
			JSONArray rows = new JSONArray(answer.startsWith("[") ? answer : "[]");
			for (int i = 0; i < rows.length(); i++) {
				if (rows.getJSONObject(i).getString("description").equals(description)) {
					// The object is parsed from the answer text, so changing it does not change
					// the stored row.
					return rows.getJSONObject(i);
				}
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return null;
	}

	static void update(String id, String flag, String value) {
		// The flag name is the form key, as in update(id, "approval", "1").
		BookingServer.answer("updateApproval.php", Map.of("id", id, flag, value));
	}
}
