/*
 * Drives the account screens end to end, with BookingServer started before each test. Tests launch
 * AppointmentActivity and check where it leads with and without a stored user. They then run
 * login, registration and logout through clicks, reading alert text with awaitMessage and the next
 * screen with follow or awaitNext. The user is checked in the app's default shared preferences,
 * under the same useremail key that NewAppointment reads.
 */
package com.melvetor.appointment;

import static com.melvetor.appointment.Host.awaitMessage;
import static com.melvetor.appointment.Host.awaitNext;
import static com.melvetor.appointment.Host.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.BookingServer;
import standin.Device;

@RunWith(Device.class)
public class AccountTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void startServer() throws Exception {
		BookingServer.start();
	}

	private Activity start() throws Exception {
		// setup() takes the activity through create, start and resume, so AppointmentActivity's
		// start-up routing has already run when follow is called.
		return follow(Robolectric.buildActivity(AppointmentActivity.class).setup().get());
	}

	@Test
	public void startWithoutUserOpensLogin() throws Exception {
		Activity login = start();
		assertTrue(login instanceof Login);
		assertNotNull(login.findViewById(R.id.edtEmail));
		// With no stored user, no alarm is scheduled at all.
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void startWithUserOpensMainMenuAndSetsAlarm() throws Exception {
		Host.storeUser("Ann", "ann@start.example");
		Activity menu = start();
		assertTrue(menu instanceof MainMenu);
		// The welcome line must show the stored name and email.
		assertEquals("Welcome, Ann (ann@start.example)", ((TextView) menu.findViewById(R.id.txtWelcome)).getText().toString());
		assertNotNull(shadowOf(menu).getOptionsMenu().findItem(R.id.notification));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The alarm repeats every 60 * 1000 ms, one minute, and fires NotificationService.
		assertEquals(60 * 1000, alarm.interval);
		assertEquals(NotificationService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	private Activity logIn(String email, String password) throws Exception {
		Activity login = start();
		((EditText) login.findViewById(R.id.edtEmail)).setText(email);
		((EditText) login.findViewById(R.id.edtPasswordLogin)).setText(password);
		login.findViewById(R.id.btLogin).performClick();
		return login;
	}

	@Test
	public void loginStoresUserAndSuggestsEmailNextTime() throws Exception {
		// The login below uses the same email and password given to register.php here.
		BookingServer.answer("register.php", Map.of("name", "Bob", "email", "bob@login.example", "password", "pw"));
		Activity menu = awaitNext(logIn("bob@login.example", "pw"));
		assertTrue(menu instanceof MainMenu);
		assertEquals("Bob", prefs.getString("username", null));
		assertEquals("bob@login.example", prefs.getString("useremail", null));

		// Clearing the preferences removes the user, yet one suggestion remains, so the email is
		// kept outside these preferences.
		prefs.edit().clear().commit();
		AutoCompleteTextView email = (AutoCompleteTextView) start().findViewById(R.id.edtEmail);
		assertEquals(1, email.getAdapter().getCount());
		assertEquals("bob@login.example", email.getAdapter().getItem(0));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStoresNothing() throws Exception {
		BookingServer.answer("register.php", Map.of("name", "Cid", "email", "cid@login.example", "password", "pw"));
		Activity login = logIn("cid@login.example", "wrong");
		// The expected text ends in \n because replies are read line by line with a newline after
		// each line, as in Register.processResults.
		assertEquals("Wrong email or password.\n", awaitMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs.contains("username"));
		// With no successful login, the email field has no adapter at all rather than an empty
		// one.
		assertNull(((AutoCompleteTextView) start().findViewById(R.id.edtEmail)).getAdapter());
	}

	private String register(Activity screen, String name, String email, String password) throws Exception {
		((EditText) screen.findViewById(R.id.edtNameReg)).setText(name);
		((EditText) screen.findViewById(R.id.editEmailReg)).setText(email);
		((EditText) screen.findViewById(R.id.edtPasswordReg)).setText(password);
		screen.findViewById(R.id.btRegisterReg).performClick();
		// Returns the alert text shown after the click.
		return awaitMessage();
	}

	@Test
	public void registerCreatesAccountOnce() throws Exception {
		Activity login = start();
		login.findViewById(R.id.btRegister).performClick();
		Activity screen = follow(login);
		// The server refuses an empty email with its own message, and the same screen is reused
		// for the next attempts.
		assertEquals("Please fill in all the fields.\n", register(screen, "Dee", "", "pw"));
		assertEquals("Registration successful. You can log in now.\n", register(screen, "Dee", "dee@reg.example", "pw"));
		assertEquals("This email is already registered.\n", register(screen, "Dee", "dee@reg.example", "other"));
		// fetchuser.php with the first password still returns the name, so the refused second
		// attempt left the account unchanged.
		assertTrue(BookingServer.answer("fetchuser.php", Map.of("email", "dee@reg.example", "password", "pw"))
				.contains("\"name\":\"Dee\""));
	}

	@Test
	public void logoutRemovesUserAndStartOpensLogin() throws Exception {
		Host.storeUser("Eve", "eve@logout.example");
		Activity menu = start();
		menu.findViewById(R.id.btLogout).performClick();
		// Logout removes both keys rather than blanking them.
		assertFalse(prefs.contains("username"));
		assertFalse(prefs.contains("useremail"));
		// Two started activities lead from the menu to Login.
		assertTrue(follow(follow(menu)) instanceof Login);
	}
}
