// Stand-in for the mobile payment (QR code) server the app's MobilePaymentClient talks to: a small
// HTTP server on 127.0.0.1 that registers payment transactions under the cash register's external id,
// gives each a QR code (a link to /pay/<transaction id>), reports and expires their state, aborts
// them, refunds paid ones, and quotes currencies and rates from its own table. The customer's side is
// POST /pay/<transaction id>?action=approve|reject. Run alone: main [port] (default 8450).
package mobilepayment.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MobilePaymentServer {

    private static final List<String> METHODS = Arrays.asList("KEKS", "SETTLE", "FIMA", "PAYCEK", "AIRCASH");
    private static final List<String> CRYPTO = Arrays.asList("FIMA", "PAYCEK");
    /** Value of one unit of each crypto currency in EUR. */
    private static final Map<String, BigDecimal> RATES = new LinkedHashMap<>();

    static {
        RATES.put("BTC", new BigDecimal("60000.00"));
        RATES.put("ETH", new BigDecimal("3000.00"));
        RATES.put("USDT", new BigDecimal("0.92"));
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Tx> byExternalId = new HashMap<>();
    private final Map<String, Tx> byTransactionId = new HashMap<>();

    static class Tx {
        String transactionId;
        String externalID;
        String originalExternalID;
        String type;
        String currentStatus;
        double amount;
        String currency;
        String paymentCurrency;
        transient String paymentMethod;
        transient long expiresAt;
    }

    private MobilePaymentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, error(String.valueOf(e)));
            }
        });
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static MobilePaymentServer start(int port) throws IOException {
        return new MobilePaymentServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MobilePaymentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8450);
        System.out.println("Mobile payment server on http://127.0.0.1:" + server.getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path[0].equals("pay") && path.length == 2 && method.equals("POST")) {
            pay(exchange, byTransactionId.get(path[1]), query.get("action"));
            return;
        }
        if (exchange.getRequestHeaders().getFirst("X-Client-Id") == null) {
            send(exchange, 401, error("X-Client-Id header missing"));
        } else if (path[0].equals("currencies") && method.equals("GET")) {
            List<JsonObject> list = new ArrayList<>();
            if (CRYPTO.contains(query.get("paymentMethod"))) {
                for (String code : RATES.keySet()) {
                    JsonObject currency = new JsonObject();
                    currency.addProperty("currency", code);
                    currency.addProperty("name", code);
                    list.add(currency);
                }
            }
            JsonObject body = new JsonObject();
            body.add("currencyList", gson.toJsonTree(list));
            send(exchange, 200, body);
        } else if (path[0].equals("rate") && method.equals("GET")) {
            rate(exchange, query);
        } else if (path[0].equals("transactions") && path.length == 1 && method.equals("POST")) {
            register(exchange, gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class));
        } else if (path[0].equals("transactions") && path.length >= 2) {
            Tx tx = byExternalId.get(path[1]);
            if (tx == null) {
                send(exchange, 404, error("Unknown transaction " + path[1]));
                return;
            }
            expire(tx);
            if (path.length == 3 && path[2].equals("abort") && method.equals("POST") && tx.currentStatus.equals("PENDING")) {
                tx.currentStatus = "ABORTED";
            }
            send(exchange, 200, gson.toJsonTree(tx));
        } else if (path[0].equals("refunds") && method.equals("POST")) {
            refund(exchange, gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class));
        } else {
            send(exchange, 404, error("No such resource"));
        }
    }

    private void rate(HttpExchange exchange, Map<String, String> query) throws IOException {
        BigDecimal amount = new BigDecimal(query.getOrDefault("amount", "0"));
        String currency = query.get("currency");
        String paymentCurrency = query.get("paymentCurrency");
        BigDecimal rate = paymentCurrency == null ? BigDecimal.ONE : RATES.get(paymentCurrency);
        if (rate == null) {
            send(exchange, 400, error("Unknown currency " + paymentCurrency));
            return;
        }
        BigDecimal paymentAmount = amount.divide(rate, paymentCurrency == null ? 2 : 8, RoundingMode.HALF_UP);
        JsonObject body = new JsonObject();
        body.addProperty("currency", currency);
        body.addProperty("paymentCurrency", paymentCurrency == null ? currency : paymentCurrency);
        body.addProperty("rate", rate);
        body.addProperty("amount", amount);
        body.addProperty("paymentAmount", paymentAmount);
        body.addProperty("description", "Pay " + paymentAmount.toPlainString() + " " + (paymentCurrency == null ? currency : paymentCurrency)
                + (paymentCurrency == null ? "" : " (1 " + paymentCurrency + " = " + rate.toPlainString() + " " + currency + ")"));
        send(exchange, 200, body);
    }

    private void register(HttpExchange exchange, JsonObject request) throws IOException {
        String externalId = text(request, "externalID");
        String paymentMethod = text(request, "paymentMethod");
        double amount = request.has("amount") ? request.get("amount").getAsDouble() : 0;
        if (externalId == null || !METHODS.contains(paymentMethod) || text(request, "merchantID") == null || amount <= 0) {
            send(exchange, 400, error("externalID, a known paymentMethod, merchantID and a positive amount are required"));
            return;
        }
        if (byExternalId.containsKey(externalId)) {
            send(exchange, 409, error("Transaction " + externalId + " exists"));
            return;
        }
        Tx tx = new Tx();
        tx.transactionId = UUID.randomUUID().toString();
        tx.externalID = externalId;
        tx.type = "PAYMENT";
        tx.currentStatus = "PENDING";
        tx.amount = amount;
        tx.currency = text(request, "currency");
        tx.paymentCurrency = text(request, "paymentCurrency");
        tx.paymentMethod = paymentMethod;
        int timeout = request.has("timeout") ? request.get("timeout").getAsInt() : 0;
        tx.expiresAt = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
        byExternalId.put(externalId, tx);
        byTransactionId.put(tx.transactionId, tx);

        JsonObject body = new JsonObject();
        body.addProperty("transactionId", tx.transactionId);
        body.addProperty("externalID", externalId);
        body.addProperty("qrCodeData", "http://127.0.0.1:" + getPort() + "/pay/" + tx.transactionId);
        body.addProperty("description", paymentMethod + ": " + BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP) + " " + tx.currency);
        body.addProperty("currentStatus", tx.currentStatus);
        send(exchange, 200, body);
    }

    private void refund(HttpExchange exchange, JsonObject request) throws IOException {
        Tx original = byExternalId.get(text(request, "originalExternalID"));
        String externalId = text(request, "externalID");
        double amount = request.has("amount") ? request.get("amount").getAsDouble() : 0;
        if (original == null || externalId == null || byExternalId.containsKey(externalId)) {
            send(exchange, 400, error("A known originalExternalID and a new externalID are required"));
            return;
        }
        double refunded = 0;
        for (Tx tx : byExternalId.values()) {
            if (original.externalID.equals(tx.originalExternalID) && tx.currentStatus.equals("REFUNDED")) {
                refunded += tx.amount;
            }
        }
        Tx tx = new Tx();
        tx.transactionId = UUID.randomUUID().toString();
        tx.externalID = externalId;
        tx.originalExternalID = original.externalID;
        tx.type = "REFUND";
        tx.amount = amount;
        tx.currency = original.currency;
        tx.paymentCurrency = original.paymentCurrency;
        tx.paymentMethod = original.paymentMethod;
        // a refund takes back at most what was paid and not yet refunded
        boolean allowed = original.currentStatus.equals("PAID") && amount > 0 && amount <= original.amount - refunded + 0.000001;
        tx.currentStatus = allowed ? "REFUNDED" : "FAILED";
        byExternalId.put(externalId, tx);
        byTransactionId.put(tx.transactionId, tx);
        send(exchange, 200, gson.toJsonTree(tx));
    }

    private void pay(HttpExchange exchange, Tx tx, String action) throws IOException {
        if (tx == null || !"PAYMENT".equals(tx.type)) {
            send(exchange, 404, error("Unknown transaction"));
            return;
        }
        expire(tx);
        if (tx.currentStatus.equals("PENDING") && ("approve".equals(action) || "reject".equals(action))) {
            tx.currentStatus = "approve".equals(action) ? "PAID" : "REJECTED";
        }
        send(exchange, 200, gson.toJsonTree(tx));
    }

    private void expire(Tx tx) {
        if (tx.currentStatus.equals("PENDING") && System.currentTimeMillis() > tx.expiresAt) {
            tx.currentStatus = "EXPIRED";
        }
    }

    private static String text(JsonObject json, String name) {
        return json != null && json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
