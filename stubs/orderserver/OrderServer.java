// Stand-in for the app's order and payment server (billing), on loopback only.
// It numbers orders and keeps each one's state: unpaid until a test's own call to markPaid;
// nothing that comes over HTTP sets an order paid. It keeps the last profile that it is sent.
// Alone: java stubs/orderserver/OrderServer.java [port]   (default 8088)
package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrderServer {

    private final HttpServer server;
    private final Map<Integer, Boolean> paidOrders = new ConcurrentHashMap<>();
    private volatile String profile = null;

    public OrderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getProfile() {
        return profile;
    }

    public void markPaid(int orderId) {
        paidOrders.replace(orderId, true);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        if (path.equals("/order") && exchange.getRequestMethod().equals("POST")) {
            int orderId;
            synchronized (paidOrders) {
                orderId = paidOrders.size() + 1;
                paidOrders.put(orderId, false);
            }
            reply = "{\"errorCode\":0,\"result\":{\"orderId\":" + orderId + ",\"url\":\"http://127.0.0.1:"
                    + getPort() + "/qrcode/" + orderId + "\"}}";
        } else if (path.equals("/order/status") && query != null && query.matches("id=\\d{1,9}")
                && paidOrders.containsKey(Integer.parseInt(query.substring(3)))) {
            int orderId = Integer.parseInt(query.substring(3));
            reply = "{\"errorCode\":0,\"result\":{\"id\":" + orderId + ",\"status\":\""
                    + (paidOrders.get(orderId) ? "FINISHED" : "WAITING") + "\"}}";
        } else if (path.equals("/profile") && exchange.getRequestMethod().equals("POST")) {
            profile = body;
            reply = "{\"errorCode\":0}";
        } else if (path.startsWith("/qrcode/")) {
            reply = "<html><body><h1>Order " + path.substring(8) + ": pay here</h1></body></html>";
        } else {
            reply = "{\"errorCode\":1,\"message\":\"unknown request\"}";
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " -> " + reply);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        OrderServer server = new OrderServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Order server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
