/*
 * Stand-in for the booking server's PHP scripts, which can't be had here. It keeps users and
 * appointments in memory and answers each script by its file name, whatever the host and folder:
 * a JSON array of rows, or a plain message that the app shows.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class BookingServer {

    private static final String[] ADDRESSES = { "receiveremail", "receiveremail", "senderemail", "senderemail",
            "sendermail", "senderemail" };
    private static final String[] FLAGS = { "approval", "rejected", "notifiedReceiver" };
    private static final List<Map<String, String>> users = new ArrayList<>();
    private static final List<Map<String, String>> appointments = new ArrayList<>();
    private static HttpServer plain;
    private static HttpServer secure;

    private BookingServer() {
    }

    /** Listens on 127.0.0.1:80 and, with TLS, on 443: a password is taken over HTTPS only. */
    public static synchronized void start() throws IOException {
        if (plain == null) {
            plain = StandIn.serve("127.0.0.1", false, "booking", StandardCharsets.ISO_8859_1,
                    (script, form) -> form.containsKey("password") ? null : answer(script, form));
            secure = StandIn.serve("127.0.0.1", true, "booking", StandardCharsets.ISO_8859_1, BookingServer::answer);
        }
    }

    /** Stops listening, as a server that can't be reached, until the next start. */
    public static synchronized void stop() {
        plain.stop(0);
        secure.stop(0);
        plain = null;
    }

    public static synchronized String answer(String script, Map<String, String> form) {
        Map<String, String> row;
        switch (script) {
        case "register.php":
            if (blank(form, "name", "email", "password")) {
                return "Please fill in all the fields.";
            }
            if (find(users, "email", form.get("email")) != null) {
                return "This email is already registered.";
            }
            users.add(new HashMap<>(form));
            return "Registration successful. You can log in now.";
        case "fetchuser.php":
            row = find(users, "email", form.get("email"));
            if (row == null || !row.get("password").equals(form.get("password"))) {
                return "Wrong email or password.";
            }
            return new JSONArray(List.of(Map.of("name", row.get("name"), "email", row.get("email")))).toString();
        case "newAppointment.php":
            if (blank(form, "senderemail", "receiveremail", "description", "location", "date", "time")) {
                return "Please fill in all the fields.";
            }
            row = new HashMap<>(form);
            row.remove("date");
            row.remove("time");
            row.put("id", String.valueOf(appointments.size() + 1));
            row.put("datetime", form.get("date") + " " + form.get("time"));
            for (String flag : FLAGS) {
                row.put(flag, "0");
            }
            appointments.add(row);
            return "Appointment sent to " + form.get("receiveremail") + ".";
        case "getReceivedAppByMail.php":
        case "getSentAppByMail.php":
        case "checkPending.php":
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> appointment : appointments) {
                if (matches(appointment, form)) {
                    found.add(appointment);
                }
            }
            return found.isEmpty() ? "No appointment found." : new JSONArray(found).toString();
        case "viewPendingDetails.php":
            row = find(appointments, "id", form.get("id"));
            return row == null ? "No appointment found." : new JSONArray(List.of(row)).toString();
        case "updateApproval.php":
        case "updateNotify.php":
            row = find(appointments, "id", form.get("id"));
            if (row == null) {
                return "No appointment found.";
            }
            for (String flag : FLAGS) {
                if (form.containsKey(flag)) {
                    // the scripts take SQL literals, quoted or not
                    row.put(flag, form.get(flag).replace("'", ""));
                }
            }
            return "Appointment updated.";
        default:
            return null;
        }
    }

    /** The row's address equals each one given, and each flag given differs from its value. */
    private static boolean matches(Map<String, String> row, Map<String, String> form) {
        for (int i = 0; i < ADDRESSES.length; i += 2) {
            if (form.containsKey(ADDRESSES[i]) && !form.get(ADDRESSES[i]).equals(row.get(ADDRESSES[i + 1]))) {
                return false;
            }
        }
        for (String flag : FLAGS) {
            if (form.containsKey(flag) && form.get(flag).equals(row.get(flag))) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static boolean blank(Map<String, String> form, String... keys) {
        for (String key : keys) {
            if (form.getOrDefault(key, "").trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
