// Stand-in for the game hall's backend, which can't be had here: the hall page, server info, the
// white list, the device info upload and push polls, each answered from the request and this
// server's own clock. A push queued with /queuePush is handed to the next poll, once.
// Run from the project's root: java stubs/server/StandInServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StandInServer {
    // The port of the addresses in src/main/assets/api_url_config.json.
    static final int PORT = 8765;
    static final Queue<Map<String, String>> pushes = new ConcurrentLinkedQueue<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/hall", exchange -> {
            Map<String, String> params = params(exchange);
            answer(exchange, "text/html", "<html><body><h1>Game Hall</h1><p>" + params + "</p></body></html>");
        });
        server.createContext("/serverInfo", exchange -> answer(exchange, "application/json",
                "{\"timeStamp\":\"" + System.currentTimeMillis() / 1000 + "\"}"));
        server.createContext("/whiteList", exchange -> answer(exchange, "application/json",
                new String(Files.readAllBytes(Paths.get("stubs/server/white_list.json")), StandardCharsets.UTF_8)));
        server.createContext("/uploadDeviceInfo", exchange -> {
            Map<String, String> params = params(exchange);
            boolean complete = params.containsKey("packageName") && params.containsKey("deviceId");
            answer(exchange, "application/json", "{\"head\":{\"rspCode\":\"" + (complete ? "0" : "1")
                    + "\"},\"body\":{\"show_flag\":\"0\",\"show_msg\":\"" + (complete ? "" : "missing device") + "\"}}");
        });
        server.createContext("/queuePush", exchange -> {
            pushes.add(params(exchange));
            answer(exchange, "text/plain", "queued\n");
        });
        server.createContext("/pollPush", exchange -> {
            params(exchange);
            Map<String, String> push = pushes.poll();
            StringBuilder data = new StringBuilder();
            if (push != null) {
                for (Map.Entry<String, String> e : push.entrySet()) {
                    data.append(data.length() == 0 ? "" : ",").append('"').append(e.getKey()).append("\":\"")
                            .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
            }
            answer(exchange, "application/json", "{\"code\":\"" + (push != null ? "00" : "01") + "\",\"data\":{" + data + "}}");
        });
        server.start();
        System.out.println("stand-in server listening on http://127.0.0.1:" + PORT);
    }

    /** The query's parameters and, for a form POST, the body's. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static void answer(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
