// Stand-in for the internet: a small HTTP responder on 127.0.0.1:80. The host names the app calls are mapped to
// 127.0.0.1 by stubs/phone/hosts (-Djdk.net.hosts.file, surefire's argLine). It answers every GET with 200 and
// keeps the body of every POST, so a run can show what the app sent. While it is down it hangs up unanswered.
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Internet {
    private static HttpServer server;
    /** "METHOD host/path body" of each request, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** Out of reach: every connection is closed without an answer. */
    public static volatile boolean down;

    public static synchronized void start() throws IOException {
        requests.clear();
        down = false;
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 16);
        server.createContext("/", Internet::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
