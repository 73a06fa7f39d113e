/*
 * A stand-in for the promo server, which can't be reached from here; not the real server.
 * It answers the library's PromoApi and TrackingApi requests on 127.0.0.1 from a content folder:
 * hello makes a new UUID, screen, screen/order, button and button/order serve screen.plist,
 * screen_order.plist, button.plist and button_order.plist, and the tracking posts are printed and
 * kept for a caller to read.
 *
 * Start it alone with: java stubs/src/com/quarito/promo/stub/PromoServerStub.java 8099 stubs/content
 */
package com.quarito.promo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PromoServerStub {

    private static final Pattern PATH = Pattern.compile("/api/[^/]+/(hello|screen|screen/order|button|button/order|tracking/click|tracking/impression)");

    private final HttpServer server;
    private final Path content;
    /** Each request's path and query, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Each tracking post as "click" or "impression", then a space, then its form body. */
    public final List<String> posts = new CopyOnWriteArrayList<>();

    private PromoServerStub(int port, Path content) throws IOException {
        this.content = content;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 takes a free port; port() tells which. */
    public static PromoServerStub start(int port, Path content) throws IOException {
        return new PromoServerStub(port, content);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Matcher matcher = PATH.matcher(path);
        String name = matcher.matches() ? matcher.group(1) : "";
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (name.startsWith("tracking/")) {
            String post = name.substring("tracking/".length()) + " " + new String(body, StandardCharsets.UTF_8);
            System.out.println("POST " + post);
            posts.add(post);
            send(exchange, 200, new byte[0]);
        } else if (name.equals("hello")) {
            send(exchange, 200, plist("<key>SUCCESS</key><true/><key>UUID</key><string>" + UUID.randomUUID() + "</string>"));
        } else {
            Path file = content.resolve(name.replace('/', '_') + ".plist");
            if (name.isEmpty() || !Files.isRegularFile(file)) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(file));
            }
        }
    }

    private static byte[] plist(String dictContent) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>" + dictContent + "</dict></plist>\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path content = Paths.get(args.length > 1 ? args[1] : "stubs/content");
        PromoServerStub stub = start(port, content);
        System.out.println("Promo server stand-in on " + stub.endpoint() + ", serving " + content.toAbsolutePath());
    }
}
