/*
 * Stand-in for the ad server, which is not to be had here. JDK only.
 * It serves the app wall from a JSON file (an empty file answers 204, a missing one 404),
 * /redirect?to=URL as a 302 to URL, /track and /pixel with 200, and the files in stubs/,
 * such as ads_keystore.bks and icon.png. It prints each request with its query.
 *
 * Run alone: java stubs/AdServer.java [port] [wall.json]   (defaults: 8089 stubs/wall.json)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer implements HttpHandler {

    private static final File DIR = new File("stubs");

    /** Each request's path and query, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private volatile File wall;

    public AdServer(int port, File wall) throws IOException {
        this.wall = wall;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : "stubs/wall.json"));
    }

    public void setWall(File wall) {
        this.wall = wall;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String request = query == null ? path : path + "?" + query;
        requests.add(request);
        System.out.println("AdServer: " + exchange.getRequestMethod() + " " + request);

        File file = new File(DIR, path.substring(1));
        if (path.equals("/appwall")) {
            file = wall;
        } else if (path.equals("/redirect") && query != null && query.startsWith("to=")) {
            exchange.getResponseHeaders().set("Location", URLDecoder.decode(query.substring(3), "UTF-8"));
            send(exchange, 302, new byte[0]);
            return;
        } else if (path.equals("/track") || path.equals("/pixel")) {
            send(exchange, 200, new byte[0]);
            return;
        }
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        send(exchange, body.length == 0 ? 204 : 200, body);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
