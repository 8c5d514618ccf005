// Stand-in for the app's server, which can't be had here. GET /appsplash/{app}/{platform}/{version}
// answers the entry of the settings file as JSON ({"url", "withLogo"}), or 404 when it has none;
// GET /images/{name} serves a file of the image folder. The settings file is read at each request.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class AppServer {

    /** Arguments: port (18080), settings file (stubs/server/appsplash.properties), image folder (stubs/server/images). */
    public static HttpServer start(String... args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path settings = Paths.get(args.length > 1 ? args[1] : "stubs/server/appsplash.properties");
        Path images = Paths.get(args.length > 2 ? args[2] : "stubs/server/images");

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/appsplash/", exchange -> {
            String key = exchange.getRequestURI().getPath().substring("/appsplash/".length());
            Properties entries = new Properties();
            try (Reader reader = Files.newBufferedReader(settings, StandardCharsets.UTF_8)) {
                entries.load(reader);
            }
            if (entries.getProperty(key + ".url") == null) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            Map<String, String> splash = new LinkedHashMap<>();
            splash.put("url", entries.getProperty(key + ".url"));
            splash.put("withLogo", entries.getProperty(key + ".withLogo"));
            send(exchange, 200, new Gson().toJson(splash).getBytes(StandardCharsets.UTF_8), "application/json");
        });
        server.createContext("/images/", exchange -> {
            Path file = images.resolve(exchange.getRequestURI().getPath().substring("/images/".length()));
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, new byte[0], "text/plain");
            } else {
                send(exchange, 200, Files.readAllBytes(file), "image/png");
            }
        });
        server.start();
        return server;
    }

    public static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
