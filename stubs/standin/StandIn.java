/*
 * Shared by the stand-ins of this folder: an HTTP server of the JDK on port 80 of a loopback address,
 * in-process, that reads each posted form, prints one line for the request and writes the answer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

final class StandIn {

    private StandIn() {
    }

    /** Serves each request by the last part of its path; a null answer is a 404. */
    static void serve(String address, String name, Charset charset,
            BiFunction<String, Map<String, String>, String> answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), charset).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
                }
            }
            String reply = answer.apply(script, form);
            System.out.println(name + ": " + script + " " + form + " -> " + reply);
            byte[] bytes = (reply == null ? "Not found" : reply).getBytes(charset);
            exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }
}
