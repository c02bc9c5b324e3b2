/*
 * Drives the appointment screens end to end under Robolectric, with BookingServer answering the
 * app's requests. Each test seeds appointments through Host.send and Host.update, which call
 * BookingServer directly. It then opens a screen as a stored user with open, and checks list
 * items, dialog messages and the stored rows that Host.row reads back. Screens load in the
 * background, so every check first polls through Host.await or awaitMessage, and follow or choose
 * picks up the activity that a tap started. Each test uses addresses of its own, so rows that
 * other tests left behind match none of its lookups.
 */
package com.melvetor.appointment;

import static com.melvetor.appointment.Host.await;
import static com.melvetor.appointment.Host.awaitMessage;
import static com.melvetor.appointment.Host.awaitNext;
import static com.melvetor.appointment.Host.follow;
import static com.melvetor.appointment.Host.row;
import static com.melvetor.appointment.Host.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.BookingServer;
import standin.Device;

@RunWith(Device.class)
public class AppointmentsTest {

	/** The screen that a main menu button opens, for this user. */
	private Activity open(String email, int button) throws Exception {
		// storeUser also starts BookingServer and commits the user before MainMenu is built, so
		// the screen that opens can read the user and reach the server.
		Host.storeUser("User", email);
		Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(button).performClick();
		// The button must start an activity, or follow fails with "no activity started".
		return follow(menu);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ListView awaitList(Activity screen, int count) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.listViewAppointment);
		// Waits for exactly count rows, so a list that holds more rows times out rather than
		// passing.
		await(() -> list.getAdapter().getCount() == count);
		return list;
	}

	@Test
	public void newAppointmentSendsPickedTimeAndDate() throws Exception {
		Activity screen = open("fay@new.example", R.id.btNewAppointment);
		screen.findViewById(R.id.btCreateNewApp).performClick();
		// Clicking create with every field empty must show this message and store nothing. The
		// trailing newline is not in BookingServer's answer, so it is added on the app's side.
		assertEquals("Please fill in all the fields.\n", awaitMessage());
		assertNull(row("fay@new.example", "Lunch"));

		screen.findViewById(R.id.btpickTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(14, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.findViewById(R.id.btpickDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so 11 is December and the view must show
		// 2026-12-24.
		date.updateDate(2026, 11, 24);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialogs deliver their button clicks through the main looper, so it is idled before
		// the picked values are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("14:30", text(screen, R.id.txtTimeView));
		assertEquals("2026-12-24", text(screen, R.id.txtDateView));
		((EditText) screen.findViewById(R.id.edtEmailNewApp)).setText("gus@new.example");
		((EditText) screen.findViewById(R.id.edtDesc)).setText("Lunch");
		((EditText) screen.findViewById(R.id.edtLocation)).setText("Cafe");
		screen.findViewById(R.id.btCreateNewApp).performClick();
		assertEquals("Appointment sent to gus@new.example.\n", awaitMessage());

		JSONObject row = row("fay@new.example", "Lunch");
		assertEquals("gus@new.example", row.getString("receiveremail"));
		assertEquals("Cafe", row.getString("location"));
		// BookingServer joins the sent date and time with a space, so this shows that the app sent
		// 2026-12-24 and 14:30 as separate fields.
		assertEquals("2026-12-24 14:30", row.getString("datetime"));
	}

	@Test
	public void receivedListsEachWithStatusAndTapOpensDetails() throws Exception {
		// The third appointment is sent by Ida rather than to her, so her received list must leave
		// it out. Review is approved so that the two rows show different status lines.
		send("hal@recv.example", "ida@recv.example", "Coffee");
		String review = send("jon@recv.example", "ida@recv.example", "Review");
		send("ida@recv.example", "hal@recv.example", "Sent by Ida");
		Host.update(review, "approval", "1");

		Activity screen = open("ida@recv.example", R.id.btReceivedAppointment);
		ListView list = awaitList(screen, 2);
		// Rows come back in the order they were sent, and Host.send dates every seeded one
		// 2026-12-24 10:00.
		assertEquals("Coffee by hal@recv.example on 2026-12-24 10:00\nStatus: Not Approved", list.getAdapter().getItem(0));
		assertEquals("Review by jon@recv.example on 2026-12-24 10:00\nStatus: Approved", list.getAdapter().getItem(1));
		// Position 1 is Review, so the details screen must get Review's id as its "id" extra.
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(AppointmentDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(review, details.getStringExtra("id"));
	}

	@Test
	public void receivedShowsServerMessageWhenNone() throws Exception {
		open("none@recv.example", R.id.btReceivedAppointment);
		// With no matching rows, BookingServer answers "No appointment found." instead of a JSON
		// array, and the screen shows that text in a dialog.
		assertEquals("No appointment found.\n", awaitMessage());
	}

	@Test
	public void sentListsEachWithReceiverAndStatus() throws Exception {
		send("kai@sent.example", "lou@sent.example", "Plan");
		String call = send("kai@sent.example", "max@sent.example", "Call");
		send("lou@sent.example", "kai@sent.example", "Received by Kai");
		Host.update(call, "rejected", "1");

		Activity screen = open("kai@sent.example", R.id.btSentAppointment);
		ListView list = awaitList(screen, 2);
		assertEquals("Plan to lou@sent.example on 2026-12-24 10:00\nStatus: Not Approved", list.getAdapter().getItem(0));
		assertEquals("Call to max@sent.example on 2026-12-24 10:00\nStatus: Rejected", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(AppointmentDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(call, details.getStringExtra("id"));
	}

	@Test
	public void sentShowsServerMessageWhenNone() throws Exception {
		open("none@sent.example", R.id.btSentAppointment);
		assertEquals("No appointment found.\n", awaitMessage());
	}

	@Test
	public void sentShowsFailureWhenServerUnreachable() throws Exception {
		// The user is stored before the stop because storeUser starts the server again; calling it
		// after the stop would leave the server reachable.
		Host.storeUser("User", "off@sent.example");
		BookingServer.stop();
		try {
			Robolectric.buildActivity(ViewSentAppointment.class).setup();
			assertEquals("Connection failed. Please try again.\n", awaitMessage());
		} finally {
			// Restarting in finally leaves the server listening for later tests even when the
			// assertion fails.
			BookingServer.start();
		}
	}

	@Test
	public void detailsShowAppointmentAndMapOpensLocation() throws Exception {
		send("ned@details.example", "oda@details.example", "Dentist");
		Activity list = open("oda@details.example", R.id.btReceivedAppointment);
		awaitList(list, 1).performItemClick(null, 0, 0);
		Activity details = follow(list);
		// The details arrive in the background, so the fields are read only once the sender is
		// shown.
		await(() -> text(details, R.id.edtFrom).length() > 0);
		assertEquals("ned@details.example", text(details, R.id.edtFrom));
		assertEquals("Dentist", text(details, R.id.edtDesc));
		assertEquals("2026-12-24 10:00", text(details, R.id.edtTimeDate));
		assertEquals("Main Street 1", text(details, R.id.edtLocation));
		assertEquals("Not Approved", text(details, R.id.edtStatus));
		// The description field is disabled, so the details screen shows it read-only.
		assertFalse(details.findViewById(R.id.edtDesc).isEnabled());

		details.findViewById(R.id.btnMaps).performClick();
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map intent queries the stored location, which Host.send always sets to Main Street
		// 1.
		assertEquals("geo:0,0?q=Main Street 1", map.getDataString());
	}

	/** Taps the pending appointment with this description and waits for its details. */
	private static Activity choose(Activity pending, String description) throws Exception {
		ListView list = (ListView) pending.findViewById(R.id.listViewAppointment);
		await(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matching the description plus " by " keeps a description from matching a longer one
			// that merely starts with it. Every match is tapped, not just the first.
			if (list.getAdapter().getItem(i).toString().startsWith(description + " by ")) {
				list.performItemClick(null, i, i);
			}
		}
		// A tap must finish the pending screen, so a description with no match fails here, before
		// follow.
		assertTrue(pending.isFinishing());
		Activity approve = follow(pending);
		await(() -> text(approve, R.id.edtFrom).length() > 0);
		return approve;
	}

	private static Activity press(Activity approve, int button) throws Exception {
		approve.findViewById(button).performClick();
		// The button's request runs in the background, so the next activity is waited for rather
		// than read at once.
		Activity pending = awaitNext(approve);
		assertTrue(pending instanceof ViewPending);
		return pending;
	}

	@Test
	public void pendingListsNotApprovedAndTapOpensApprove() throws Exception {
		send("pia@pending.example", "quinn@pending.example", "Meeting");
		String approved = send("rob@pending.example", "quinn@pending.example", "Approved one");
		send("sam@pending.example", "quinn@pending.example", "Workshop");
		// Only this appointment is approved, so the pending list must show the other two, in
		// sending order, with no status line.
		Host.update(approved, "approval", "1");

		Activity pending = open("quinn@pending.example", R.id.btPending);
		ListView list = awaitList(pending, 2);
		assertEquals("Meeting by pia@pending.example on 2026-12-24 10:00", list.getAdapter().getItem(0));
		assertEquals("Workshop by sam@pending.example on 2026-12-24 10:00", list.getAdapter().getItem(1));
		assertTrue(choose(pending, "Workshop") instanceof AppointmentApprove);
	}

	@Test
	public void approveRejectUndoAndCancelChangeItAndGoBack() throws Exception {
		send("tom@approve.example", "uma@approve.example", "Alpha");
		String beta = send("tom@approve.example", "uma@approve.example", "Beta");
		// Beta's notifiedReceiver is set to 1 so that the check after rejecting can show that the
		// flag was written back to 0.
		Host.update(beta, "notifiedReceiver", "1");

		Activity approve = choose(open("uma@approve.example", R.id.btPending), "Alpha");
		assertEquals("tom@approve.example", text(approve, R.id.edtFrom));
		assertEquals("Not Approved", text(approve, R.id.edtStatus));
		approve.findViewById(R.id.btMap).performClick();
		assertEquals("geo:0,0?q=Main Street 1", shadowOf(approve).getNextStartedActivity().getDataString());
		// After approving, the app opens a fresh pending screen, which press hands on for the next
		// choice.
		Activity pending = press(approve, R.id.btApprove);
		assertEquals("1", row("tom@approve.example", "Alpha").getString("approval"));

		// Rejecting leaves approval at 0, so Beta stays in the pending list and can be chosen
		// again below.
		pending = press(choose(pending, "Beta"), R.id.btReject);
		JSONObject row = row("tom@approve.example", "Beta");
		assertEquals("0", row.getString("approval"));
		assertEquals("1", row.getString("rejected"));
		assertEquals("0", row.getString("notifiedReceiver"));

		approve = choose(pending, "Beta");
		assertEquals("Rejected", text(approve, R.id.edtStatus));
		// Undo on the rejected appointment must set rejected back to 0.
		pending = press(approve, R.id.btUndo);
		assertEquals("0", row("tom@approve.example", "Beta").getString("rejected"));

		press(choose(pending, "Beta"), R.id.btCancel);
		// row was parsed before the undo. With rejected put back to 0, it must equal the stored
		// row, which shows that cancel changed nothing.
		assertEquals(row.put("rejected", "0").toString(), row("tom@approve.example", "Beta").toString());
	}
}
