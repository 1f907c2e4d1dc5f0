/*
 * Stand-in for the newsletter sign-up server: a small HTTP server on this machine.
 * POST /signUpNewsletter with a JSON body {"type": ..., "email": ...}: each accepted sign-up is
 * kept and printed, and answered 200 with a JSON body; a body missing a field gets 400.
 * Run it alone with: java stubs/signup-server/java/stubs/signup/SignUpServer.java [port]
 */
package stubs.signup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SignUpServer {
    /** Each accepted sign-up as {type, email}. */
    public final List<Map<String, String>> signUps = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private SignUpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/signUpNewsletter", this::handle);
        server.start();
    }

    /** Starts on the given port (0: any free one). */
    public static SignUpServer start(int port) throws IOException {
        return new SignUpServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/signUpNewsletter";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"error\": \"POST only\"}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = field(body, "type");
        String email = field(body, "email");
        if (type == null || email == null) {
            answer(exchange, 400, "{\"error\": \"type and email are required\"}");
            return;
        }
        signUps.add(Map.of("type", type, "email", email));
        System.out.println("[signup-server] " + type + " " + email);
        answer(exchange, 200, "{\"status\": \"ok\"}");
    }

    /** The string value of a top-level field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SignUpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[signup-server] listening on " + s.url());
    }
}
