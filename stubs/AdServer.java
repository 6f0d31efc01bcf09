/*
 * Stand-in for the ad server, which is not to be had here. JDK only.
 * It serves the app wall from a JSON file (an empty file answers 204, a missing one 404),
 * /redirect?to=URL as a 302 to URL, /track and /pixel with 200, and the files in stubs/,
 * such as ads_keystore.bks and icon.png. It prints each request with its query.
 * Its one port speaks both http and https, as the SDK builds both from one host setting: a connection
 * that opens with a TLS handshake goes to an https server with the key of stubs/localhost.p12, whose
 * certificate is the one that ads_keystore.bks trusts; the others go to a plain http server.
 *
 * Run alone: java stubs/AdServer.java [port] [wall.json]   (defaults: 8089 stubs/wall.json)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AdServer implements HttpHandler {

    private static final File DIR = new File("stubs");

    private static final char[] PASSWORD = "localhost".toCharArray();

    /** Each request's path and query, in the order they came; "https:" leads the https ones. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket front;
    private volatile File wall;

    public AdServer(int port, File wall) throws IOException, GeneralSecurityException {
        this.wall = wall;
        front = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        tlsServer.createContext("/", this);
        tlsServer.start();
        new Thread(this::accept).start();
    }

    /** TLS with the key of stubs/localhost.p12; its trust is that key's certificate alone. */
    public static SSLContext tls() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "localhost.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    /** Hands each connection on to the https server if its first byte opens a TLS handshake (22), else to http. */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                new Thread(() -> {
                    try (Socket c = client) {
                        PushbackInputStream in = new PushbackInputStream(c.getInputStream());
                        int first = in.read();
                        if (first < 0) {
                            return;
                        }
                        in.unread(first);
                        try (Socket back = new Socket("localhost", (first == 22 ? tlsServer : server).getAddress().getPort())) {
                            new Thread(() -> copy(in, back)).start();
                            copy(back.getInputStream(), c);
                        }
                    } catch (IOException e) {
                        // the connection ends
                    }
                }).start();
            } catch (IOException e) {
                // this connection is not taken
            }
        }
    }

    private static void copy(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : "stubs/wall.json"));
    }

    public void setWall(File wall) {
        this.wall = wall;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String request = (exchange instanceof HttpsExchange ? "https:" : "") + (query == null ? path : path + "?" + query);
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
