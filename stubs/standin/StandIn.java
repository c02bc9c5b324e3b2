/*
 * Shared by the stand-ins of this folder: an HTTP server of the JDK on port 80 of a loopback address,
 * or an HTTPS one on port 443, in-process, that reads each posted form, prints one line for the request
 * and writes the answer. HTTPS uses the key that the build makes in the test JVM's trust store.
 */
package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class StandIn {

    private StandIn() {
    }

    /** Serves each request by the last part of its path; a null answer is a 404. */
    static HttpServer serve(String address, boolean secure, String name, Charset charset,
            BiFunction<String, Map<String, String>, String> answer) throws IOException {
        HttpServer server = secure ? HttpsServer.create(new InetSocketAddress(address, 443), 0)
                : HttpServer.create(new InetSocketAddress(address, 80), 0);
        if (secure) {
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(trustedContext()));
        }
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
        return server;
    }

    private static SSLContext trustedContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
