// Stand-in for a kitchen display (KDS), which can't be had here: it receives the orders the POS
// sends (POST /api/kds/order, the KdsOrder JSON), keeps the open ones by order id (State 2
// removes a canceled order) and lists them (GET /api/kds/orders) as the display would show them.
// An order without an id or items is refused with HTTP 400.
// Alone (from the project root; port 8462 unless given, the KDS address in cloud-data.json):
//   mvn -B -o -q compile exec:java -Dexec.mainClass=server.kds.KdsReceiverServer -Dexec.args=8462
package server.kds;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import server.JsonHttpServer;

public class KdsReceiverServer extends JsonHttpServer {

    public static final int DEFAULT_PORT = 8462;
    private static final int STATE_CANCELED = 2;

    private final Map<String, JsonObject> openOrders = new LinkedHashMap<>();

    /** Port 0: a free port. */
    public KdsReceiverServer(int port) throws IOException {
        super(port);
    }

    public static void main(String[] args) throws Exception {
        KdsReceiverServer server = new KdsReceiverServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("Kitchen display stand-in at " + server.getUrl());
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/api/kds/order")) {
            JsonObject order = readJson(exchange);
            String id = text(order, "IntegrationId");
            if (id == null || !order.has("KdsOrderItemList") || order.getAsJsonArray("KdsOrderItemList").size() == 0) {
                JsonObject refused = new JsonObject();
                refused.addProperty("Error", "An order needs an IntegrationId and items.");
                send(exchange, 400, refused);
                return;
            }
            if (order.has("State") && order.get("State").getAsInt() == STATE_CANCELED) {
                openOrders.remove(id);
            } else {
                openOrders.put(id, order);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("IntegrationId", id);
            answer.addProperty("OpenOrders", openOrders.size());
            send(exchange, 200, answer);
        } else if (path.equals("/api/kds/orders")) {
            JsonArray orders = new JsonArray();
            openOrders.values().forEach(orders::add);
            send(exchange, 200, orders);
        } else {
            JsonObject unknown = new JsonObject();
            unknown.addProperty("Error", "Unknown call " + path);
            send(exchange, 404, unknown);
        }
    }
}
