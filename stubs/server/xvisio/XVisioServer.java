// Stand-in for the xVisio order-number service, which can't be had here: GET /api/order/next hands
// out the next order number, counting from FirstOrderNumber to LastOrderNumber of its data file
// (xvisio-data.json beside it) and starting again after the last; the answer is
// {"status": "success", "data": number}.
// Alone (from the project root; port 8463 unless given, the app's xvisio_endpoint):
//   mvn -B -o -q compile exec:java -Dexec.mainClass=server.xvisio.XVisioServer -Dexec.args=8463
package server.xvisio;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import server.JsonHttpServer;

public class XVisioServer extends JsonHttpServer {

    public static final String DATA_FILE = "stubs/server/xvisio/xvisio-data.json";
    public static final int DEFAULT_PORT = 8463;

    private final int first;
    private final int last;
    private int next;

    /** Port 0: a free port. */
    public XVisioServer(int port, String dataFile) throws IOException {
        super(port);
        JsonObject data = readJsonFile(dataFile);
        first = data.get("FirstOrderNumber").getAsInt();
        last = data.get("LastOrderNumber").getAsInt();
        next = first;
    }

    public static void main(String[] args) throws Exception {
        XVisioServer server = new XVisioServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                args.length > 1 ? args[1] : DATA_FILE);
        server.start();
        System.out.println("xVisio order-number stand-in at " + server.getUrl());
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        if (!exchange.getRequestURI().getPath().equals("/api/order/next")) {
            answer.addProperty("status", "error");
            send(exchange, 404, answer);
            return;
        }
        answer.addProperty("status", "success");
        answer.addProperty("data", next);
        next = next == last ? first : next + 1;
        send(exchange, 200, answer);
    }
}
