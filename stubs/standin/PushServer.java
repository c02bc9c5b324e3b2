/*
 * Stand-in for the push service of the SDK, which can't be had here. It gives each registered
 * device an xid and keeps, in memory, each device's app key, sender id, tags, notification switch
 * and metrics.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PushServer {

    public static final class Device {
        public String appKey;
        public String senderId;
        public boolean enabled = true;
        public final Set<String> tags = new LinkedHashSet<>();
        public final List<String> metrics = new ArrayList<>();
    }

    public static final Map<String, Device> devices = new ConcurrentHashMap<>();
    private static boolean started;

    private PushServer() {
    }

    /** Listens on 127.0.0.2:80, once. */
    public static synchronized void start() throws IOException {
        if (!started) {
            StandIn.serve("127.0.0.2", false, "push", StandardCharsets.UTF_8, PushServer::answer);
            started = true;
        }
    }

    /** A device registered again keeps its xid; any other call for an unknown device is a 404. */
    static synchronized String answer(String call, Map<String, String> form) {
        String xid = form.getOrDefault("xid", "");
        Device device = devices.get(xid);
        if (call.equals("register")) {
            if (device == null) {
                xid = UUID.randomUUID().toString();
                device = new Device();
                devices.put(xid, device);
            }
            device.appKey = form.get("appkey");
            device.senderId = form.get("senderid");
            return xid;
        }
        if (device == null) {
            return null;
        }
        switch (call) {
        case "tag":
            device.tags.add(form.get("tag"));
            break;
        case "untag":
            device.tags.remove(form.get("tag"));
            break;
        case "notification":
            device.enabled = "1".equals(form.get("enabled"));
            break;
        case "metric":
            device.metrics.add(form.get("action") + " " + form.get("data"));
            break;
        case "appkey":
            device.appKey = form.get("appkey");
            break;
        default:
            return null;
        }
        return "OK";
    }
}
