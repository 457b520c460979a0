// Stand-in for the two servers this library reaches and that can't be had here: the Sensors Analytics data
// receiver (POST /sa) and the cityjson public-IP service (GET /cityjson). JDK only.
// Run by hand: java stubs/stubserver/StandInServer.java [port]   (port 8106 by default); tests start it in-process.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

public class StandInServer {

    public static final int DEFAULT_PORT = 8106;

    // Each POST /sa's data_list, decoded: a JSON array of events.
    public final BlockingQueue<String> batches = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sa", this::receive);
        server.createContext("/cityjson", this::cityJson);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The SDK posts the form fields data_list, gzip and crc; with gzip=1 data_list is Base64 of gzipped JSON.
    private void receive(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String data = form.getOrDefault("data_list", "");
        if ("1".equals(form.get("gzip"))) {
            byte[] zipped = Base64.getMimeDecoder().decode(data);
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        System.out.println("sa events: " + data);
        batches.add(data);
        answer(exchange, "ok");
    }

    // cip is the caller's address as this request shows it; no location is known here.
    private void cityJson(HttpExchange exchange) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        answer(exchange, "var returnCitySN = {\"cip\": \"" + ip + "\", \"cid\": \"\", \"cname\": \"\"};");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StandInServer(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port + " (POST /sa, GET /cityjson)");
    }
}
