/*
 * Stand-in for the book-code server, which can't be reached from here. It answers the two posts
 * that SimpleScannerActivity and CodeActivity send, in the shapes they parse. It stands in for a
 * licence server, so it accepts no code. Run: java stubs/CodeServer.java <port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Both handlers read the URL-encoded body of a POST through form(); any other method gives no
 * fields and so a 400. checkcode finds the Code member with a regex rather than a JSON parser,
 * requires jdata to start with "{" and echoes the code unchanged. The device route needs code and
 * deviceid and escapes code before echoing it.
 */
public class CodeServer {

    private static final Pattern CODE = Pattern.compile("\"Code\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/apps/s1/checkcode", exchange -> {
            String jdata = form(exchange).get("jdata");
            Matcher code = CODE.matcher(jdata == null ? "" : jdata);
            if (jdata == null || !jdata.trim().startsWith("{") || !code.find()) {
                reply(exchange, 400, "{\"error\":\"jdata must be a JSON object with a Code\"}");
                return;
            }
            reply(exchange, 200, "{\"data\":[{\"appstart\":false,\"description\":\"The code "
                    + code.group(1) + " is not valid for this book\"}]}");
        });
        server.createContext("/apps/code_check/code_deviceid_new.php", exchange -> {
            Map<String, String> form = form(exchange);
            if (form.get("code") == null || form.get("deviceid") == null) {
                reply(exchange, 400, "[{\"code\":\"error\",\"message\":\"code and deviceid are required\"}]");
                return;
            }
            reply(exchange, 200, "[{\"code\":\"not found\",\"message\":\"The code " + json(form.get("code"))
                    + " is not registered for this device\"}]");
        });
        server.start();
        System.out.println("Code server stand-in on http://127.0.0.1:" + args[0]);
    }

    /** The form fields of a POST, or none for another method. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (!"POST".equals(exchange.getRequestMethod())) {
            return fields;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("POST " + exchange.getRequestURI() + " " + body);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
