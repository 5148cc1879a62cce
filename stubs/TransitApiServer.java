// Stand-in for the transit web API that ApiClient calls, which can't be had here (README.md).
// Start: java stubs/TransitApiServer.java <data folder> <port>   (port 0 takes a free one)
// It answers POST /prod/api/tags, /prod/api/busstops and /prod/api/locations on 127.0.0.1 with the
// data folder's tags.json, busstops.json and locations.json, read at each request; a location
// without a time gets the current time in seconds, as a report that has just come in.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransitApiServer {
    private static final Map<String, String> FILES = Map.of(
            "/prod/api/tags", "tags.json",
            "/prod/api/busstops", "busstops.json",
            "/prod/api/locations", "locations.json");
    private static final Pattern FLAT_OBJECT = Pattern.compile("\\{[^{}]*\\}");

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        System.out.println("Transit API stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String file = FILES.get(exchange.getRequestURI().getPath());
        if (file == null || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        String json = Files.readString(data.resolve(file));
        if (file.equals("locations.json")) {
            json = stampTimes(json, System.currentTimeMillis() / 1000);
        }
        send(exchange, 200, json);
    }

    /** Adds "time": now to each location object that has no time. */
    static String stampTimes(String json, long now) {
        Matcher matcher = FLAT_OBJECT.matcher(json);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String object = matcher.group();
            if (!object.contains("\"time\"")) {
                object = "{\"time\": " + now + ", " + object.substring(1);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(object));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
