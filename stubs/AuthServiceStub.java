// A stand-in for the two auth services that this library talks to, the Freedom auth service (user
// login) and the Cloud auth service (service tokens and FAT-to-CAT exchange), so that the example
// can run on a machine that has neither. It only issues and checks tokens, and nothing more.
// JDK only, listening on 127.0.0.1:
//   java stubs/AuthServiceStub.java PORT USER:PASSWORD CLIENT_ID:CLIENT_SECRET [EXPIRES_IN_SECONDS]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthServiceStub {

    private static final AtomicInteger ISSUED = new AtomicInteger();
    private static final Set<String> FATS = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: java stubs/AuthServiceStub.java PORT USER:PASSWORD CLIENT_ID:CLIENT_SECRET [EXPIRES_IN_SECONDS]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        String[] user = args[1].split(":", 2);
        String basic = "Basic " + Base64.getEncoder().encodeToString(args[2].getBytes(StandardCharsets.UTF_8));
        long expiresIn = args.length > 3 ? Long.parseLong(args[3]) : 3600;

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle(server, "/appsvcs/rs/svc/auth/login", exchange -> {
            String body = body(exchange);
            if (!user[0].equals(field(body, "username")) || !user[1].equals(field(body, "password"))) {
                return null;
            }
            String fat = "fat-" + user[0] + "-" + ISSUED.incrementAndGet();
            FATS.add(fat);
            return "{\"token\": \"" + fat + "\"}";
        });
        handle(server, "/cloudauthsvcs/v1/service2service/token", exchange -> {
            String body = body(exchange);
            return basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    ? cat(field(body, "owner_id"), expiresIn) : null;
        });
        handle(server, "/cloudauthsvcs/v1/exchangefdmtoken", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String fat = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            return FATS.contains(fat) ? cat(fat, expiresIn) : null;
        });
        server.start();
        System.out.println("auth service stand-in on http://127.0.0.1:" + port + "/");
    }

    /**
     * Answers POSTs to exactly this path: 200 with the JSON that answer gives, 401 when it gives null.
     */
    private static void handle(HttpServer server, String path, Function<HttpExchange, String> answer) {
        server.createContext(path, exchange -> {
            try (exchange) {
                if (!path.equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
                    reply(exchange, 404, "{\"error\": \"not found\"}");
                    return;
                }
                String json = answer.apply(exchange);
                reply(exchange, json != null ? 200 : 401, json != null ? json : "{\"error\": \"unauthorized\"}");
            }
        });
    }

    private static String cat(String owner, long expiresIn) {
        return "{\"access_token\": \"cat-" + owner + "-" + ISSUED.incrementAndGet() + "\", \"expires_in\": "
                + expiresIn + ", \"token_type\": \"Bearer\"}";
    }

    private static String body(HttpExchange exchange) {
        try {
            return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The string value of the first "name": "..." in the body, with JSON's escapes undone.
     */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!matcher.find()) {
            return null;
        }
        String raw = matcher.group(1);
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c != '\\') {
                value.append(c);
            } else if (raw.charAt(++i) == 'u') {
                value.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                value.append(raw.charAt(i));
            }
        }
        return value.toString();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
