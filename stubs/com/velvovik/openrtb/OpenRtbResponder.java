// Stand-in for the OpenRTB bid servers (ad servers, not rebuilt), written for this project.
package com.velvovik.openrtb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An OpenRTB 2.5 bid server on 127.0.0.1. Each source bids at {@code /bid/<name>}: every imp is
 * priced at the source's price, or at its bidfloor when that is higher, with HTML markup naming
 * the source; a source told so answers 204. Win, billing and loss notices are recorded.
 */
public final class OpenRtbResponder implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Double> prices = new HashMap<>();
    private final Map<String, JSONObject> requests = new HashMap<>();
    private final List<String> notices = new ArrayList<>();

    public OpenRtbResponder() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bid/" + name;
    }

    /** The source bids [price], or the bidfloor when higher; a negative price answers 204. */
    public synchronized void price(String name, double price) {
        prices.put(name, price);
    }

    /** The last bid request of the source, or null. */
    public synchronized JSONObject request(String name) {
        return requests.get(name);
    }

    /** The notices received, as "win|bill|loss name query". */
    public synchronized List<String> notices() {
        return new ArrayList<>(notices);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = null;
        try {
            synchronized (this) {
                if (path.length == 3 && path[1].equals("bid")) {
                    JSONObject request = new JSONObject(body);
                    requests.put(path[2], request);
                    Double price = prices.get(path[2]);
                    if (price != null && price >= 0) answer = bid(path[2], price, request).toString();
                } else if (path.length == 3) {
                    notices.add(path[1] + " " + path[2] + " " + exchange.getRequestURI().getQuery());
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private JSONObject bid(String name, double price, JSONObject request) throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        JSONArray bids = new JSONArray();
        JSONArray imps = request.getJSONArray("imp");
        for (int i = 0; i < imps.length(); i++) {
            JSONObject imp = imps.getJSONObject(i);
            JSONObject banner = imp.optJSONObject("banner");
            bids.put(new JSONObject()
                    .put("id", name + i)
                    .put("impid", imp.getString("id"))
                    .put("price", Math.max(price, imp.optDouble("bidfloor", 0.0)))
                    .put("adm", "<html><body>Ad of " + name + "</body></html>")
                    .put("crid", "creative-" + name)
                    .put("w", banner != null ? banner.optInt("w") : 0)
                    .put("h", banner != null ? banner.optInt("h") : 0)
                    .put("nurl", base + "win/" + name + "?price=${AUCTION_PRICE}")
                    .put("burl", base + "bill/" + name + "?price=${AUCTION_PRICE}")
                    .put("lurl", base + "loss/" + name + "?reason=${AUCTION_LOSS}&win=${AUCTION_MIN_TO_WIN}"));
        }
        return new JSONObject().put("id", request.optString("id")).put("cur", "USD")
                .put("seatbid", new JSONArray().put(new JSONObject().put("bid", bids)));
    }
}
