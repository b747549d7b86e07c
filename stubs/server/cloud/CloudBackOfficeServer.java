// Stand-in for the cloud back office the POS is activated from and synchronizes with, which can't
// be had here. It answers the REST calls of ICloudServiceClient from its own data file
// (cloud-data.json beside it: one company and POS with users, taxes, units, groups, resources,
// payment types, partners, parameters and one-time activation codes) and keeps what the POS sends
// (receipts, partners, shifts, event log, message flags, login data) in memory. Synchronization
// leaves out the parameters the POS keeps for itself after activation (PosLocalParameters). Calls:
//   POST /api/pos/activate        one-time code -> all data of the POS (a used or unknown code: ErrorCode 2)
//   POST /api/pos/receipts/save   stores receipts, answers the stored integration ids
//   POST /api/pos/receipts/get    receipts of one day between two times
//   POST /api/pos/sync            takes the POS's changes, answers the master data
//   POST /api/pos/resources/save  creates or changes resources (with their taxes, unit, group)
//   POST /api/pos/update/check, GET /api/pos/update/file/{name}   newest version and its file
//   POST /api/pos/report/me       Montenegrin periodic report summed from the stored receipts
//                                 (corrective: the cancel and correction documents among them)
//   POST /api/pos/warehouse/balance each resource's stock: the data file's WarehouseStock less the
//                                 quantities of the stored receipts' items
//   GET  /api/ping
// Every call needs HTTP basic authentication with the data file's RestUser/RestPassword.
// Alone (from the project root; port 8460 unless given, the app's cloud_endpoint):
//   mvn -B -o -q compile exec:java -Dexec.mainClass=server.cloud.CloudBackOfficeServer -Dexec.args=8460
package server.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.JsonHttpServer;

public class CloudBackOfficeServer extends JsonHttpServer {

    public static final String DATA_FILE = "stubs/server/cloud/cloud-data.json";
    public static final int DEFAULT_PORT = 8460;

    private final JsonObject data;
    private final String authorization;
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, JsonObject> receipts = new LinkedHashMap<>();
    private final Map<String, JsonObject> partners = new LinkedHashMap<>();
    private final Map<String, JsonObject> fiscalPeriods = new LinkedHashMap<>();
    private final Map<String, JsonObject> fiscalPeriodTransactions = new LinkedHashMap<>();
    private final Map<String, JsonObject> resources = new LinkedHashMap<>();
    private final Map<String, JsonObject> taxes = new LinkedHashMap<>();
    private final Map<String, JsonObject> units = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final JsonArray eventLog = new JsonArray();

    /** Port 0: a free port. */
    public CloudBackOfficeServer(int port, String dataFile) throws IOException {
        super(port);
        data = readJsonFile(dataFile);
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (text(data, "RestUser") + ":" + text(data, "RestPassword")).getBytes(StandardCharsets.UTF_8));
        index(data.getAsJsonArray("Receipts"), receipts);
        index(data.getAsJsonArray("Partners"), partners);
        index(data.getAsJsonArray("FiscalPeriods"), fiscalPeriods);
        index(data.getAsJsonArray("FiscalPeriodTransactions"), fiscalPeriodTransactions);
        index(data.getAsJsonArray("Resources"), resources);
        index(data.getAsJsonArray("Taxes"), taxes);
        index(data.getAsJsonArray("MeasurementUnits"), units);
        index(data.getAsJsonArray("ResourceGroups"), groups);
    }

    public static void main(String[] args) throws Exception {
        CloudBackOfficeServer server = new CloudBackOfficeServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                args.length > 1 ? args[1] : DATA_FILE);
        server.start();
        System.out.println("Cloud back office stand-in at " + server.getUrl());
    }

    private static void index(JsonArray array, Map<String, JsonObject> map) {
        if (array != null) {
            for (JsonElement element : array) {
                map.put(text(element.getAsJsonObject(), "IntegrationId"), element.getAsJsonObject());
            }
        }
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, response(2, "Not authorized"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/api/pos/update/file/")) {
            downloadUpdate(exchange, path.substring("/api/pos/update/file/".length()));
            return;
        }
        JsonElement answer;
        switch (path) {
            case "/api/ping":
                answer = response(1, null);
                break;
            case "/api/pos/activate":
                answer = activate(readJson(exchange));
                break;
            case "/api/pos/receipts/save":
                answer = saveReceipts(readJson(exchange));
                break;
            case "/api/pos/receipts/get":
                answer = getReceipts(readJson(exchange));
                break;
            case "/api/pos/sync":
                answer = sync(readJson(exchange));
                break;
            case "/api/pos/resources/save":
                answer = saveResources(readJson(exchange));
                break;
            case "/api/pos/update/check":
                answer = checkUpdate(readJson(exchange));
                break;
            case "/api/pos/report/me":
                answer = meReport(readJson(exchange));
                break;
            case "/api/pos/warehouse/balance":
                answer = warehouseBalance(readJson(exchange));
                break;
            default:
                send(exchange, 404, response(2, "Unknown call " + path));
                return;
        }
        send(exchange, 200, answer);
    }

    private static JsonObject response(int errorCode, String errorMessage) {
        JsonObject response = new JsonObject();
        response.addProperty("ErrorCode", errorCode);
        response.addProperty("ErrorMessage", errorMessage);
        return response;
    }

    private String posIntegrationId() {
        for (JsonElement parameter : data.getAsJsonArray("Parameters")) {
            if ("pos_integration_id".equals(text(parameter.getAsJsonObject(), "Key"))) {
                return text(parameter.getAsJsonObject(), "Value");
            }
        }
        return null;
    }

    /** A request of another POS than the data file's is refused. */
    private JsonObject checkPos(JsonObject request) {
        return posIntegrationId().equals(text(request, "PosIntegrationId")) ? null : response(3, "Unknown POS " + text(request, "PosIntegrationId"));
    }

    private JsonObject activate(JsonObject request) {
        String otp = text(request, "Otp");
        boolean known = false;
        for (JsonElement code : data.getAsJsonArray("ActivationCodes")) {
            known |= code.getAsString().equals(otp);
        }
        if (!known || usedCodes.contains(otp)) {
            return response(2, "The activation code is not valid or was already used.");
        }
        usedCodes.add(otp);
        JsonObject response = masterData(response(1, null), true);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject now = new JsonObject();
        now.addProperty("Key", "current_time_utc");
        now.addProperty("Value", utc.format(new Date()));
        response.getAsJsonArray("ParameterList").add(now);
        response.add("FiscalPeriodRestList", values(fiscalPeriods));
        response.add("FiscalPeriodTransactionList", values(fiscalPeriodTransactions));
        response.add("ReceiptList", values(receipts));
        return response;
    }

    /**
     * The master data lists, shared by activation and synchronization. The parameters the POS
     * keeps for itself afterwards (PosLocalParameters: its token, an open corrective procedure, the
     * next shift's deposit) are sent with the activation only.
     */
    private JsonObject masterData(JsonObject response, boolean activation) {
        JsonArray parameters = new JsonArray();
        for (JsonElement parameter : data.getAsJsonArray("Parameters")) {
            if (activation || !data.getAsJsonArray("PosLocalParameters").contains(parameter.getAsJsonObject().get("Key"))) {
                parameters.add(parameter.deepCopy());
            }
        }
        response.add("ParameterList", parameters);
        response.add("CountryList", data.getAsJsonArray("Countries"));
        response.add("PosUserList", data.getAsJsonArray("PosUsers"));
        response.add("PartnerIdentificationTypeList", data.getAsJsonArray("PartnerIdentificationTypes"));
        response.add("PartnerList", values(partners));
        JsonArray resourceList = new JsonArray();
        for (JsonObject resource : resources.values()) {
            resourceList.add(toWire(resource));
        }
        response.add("ResourceList", resourceList);
        response.add("PaymentTypeList", data.getAsJsonArray("PaymentTypes"));
        response.add("KdsConnectionInfoList", data.getAsJsonArray("KdsConnections"));
        response.add("MessageList", data.getAsJsonArray("Messages"));
        return response;
    }

    private static JsonArray values(Map<String, JsonObject> map) {
        JsonArray array = new JsonArray();
        map.values().forEach(array::add);
        return array;
    }

    /** A stored resource names its taxes, unit and group by id; the POS gets them as objects. */
    private JsonObject toWire(JsonObject stored) {
        JsonObject wire = stored.deepCopy();
        expand(wire, "VatTax", taxes);
        expand(wire, "ConsumptionTax", taxes);
        expand(wire, "OtherTax", taxes);
        expand(wire, "ReverseCharge", taxes);
        expand(wire, "MeasurementUnit", units);
        expand(wire, "ResourceGroup", groups);
        return wire;
    }

    private static void expand(JsonObject resource, String name, Map<String, JsonObject> register) {
        String id = text(resource, name + "IntegrationId");
        resource.remove(name + "IntegrationId");
        if (id != null && register.containsKey(id)) {
            resource.add(name, register.get(id));
        }
    }

    /** The reverse of toWire: nested objects go to their registers, the resource keeps their ids. */
    private JsonObject fromWire(JsonObject wire) {
        JsonObject stored = wire.deepCopy();
        collapse(stored, "VatTax", taxes);
        collapse(stored, "ConsumptionTax", taxes);
        collapse(stored, "OtherTax", taxes);
        collapse(stored, "ReverseCharge", taxes);
        collapse(stored, "MeasurementUnit", units);
        collapse(stored, "ResourceGroup", groups);
        return stored;
    }

    private static void collapse(JsonObject resource, String name, Map<String, JsonObject> register) {
        JsonElement nested = resource.remove(name);
        if (nested != null && nested.isJsonObject()) {
            String id = text(nested.getAsJsonObject(), "IntegrationId");
            register.putIfAbsent(id, nested.getAsJsonObject());
            resource.addProperty(name + "IntegrationId", id);
        }
    }

    private JsonObject saveReceipts(JsonObject request) {
        JsonObject refused = checkPos(request);
        if (refused != null) {
            return refused;
        }
        JsonArray saved = new JsonArray();
        StringBuilder errors = new StringBuilder();
        for (JsonElement element : request.getAsJsonArray("ReceiptList")) {
            JsonObject receipt = element.getAsJsonObject();
            String id = text(receipt, "IntegrationId");
            if (id == null || text(receipt, "Date") == null || text(receipt, "Time") == null || text(receipt, "ReceiptNumber") == null) {
                errors.append("Receipt ").append(text(receipt, "ReceiptNumber")).append(" has no id, number, date or time. ");
                continue;
            }
            receipts.put(id, receipt);
            saved.add(id);
        }
        JsonObject response = errors.length() == 0 ? response(1, null) : response(2, errors.toString().trim());
        response.add("SavedIntegrationIdList", saved);
        return response;
    }

    private JsonElement getReceipts(JsonObject request) {
        JsonArray found = new JsonArray();
        if (checkPos(request) != null) {
            return found;
        }
        String date = text(request, "Date");
        String from = text(request, "TimeFrom");
        String to = text(request, "TimeTo");
        for (JsonObject receipt : receipts.values()) {
            String time = text(receipt, "Time");
            if (date != null && date.equals(text(receipt, "Date")) && time != null
                    && (from == null || time.compareTo(from) >= 0) && (to == null || time.compareTo(to) <= 0)) {
                found.add(receipt);
            }
        }
        return found;
    }

    private JsonObject sync(JsonObject request) {
        JsonObject refused = checkPos(request);
        if (refused != null) {
            return refused;
        }
        putAll(request.getAsJsonArray("PartnerList"), partners);
        putAll(request.getAsJsonArray("FiscalPeriodList"), fiscalPeriods);
        putAll(request.getAsJsonArray("FiscalPeriodTransactionList"), fiscalPeriodTransactions);
        if (request.getAsJsonArray("EventLogList") != null) {
            eventLog.addAll(request.getAsJsonArray("EventLogList"));
        }
        if (request.getAsJsonArray("MessageList") != null) {
            for (JsonElement element : request.getAsJsonArray("MessageList")) {
                JsonObject message = find(data.getAsJsonArray("Messages"), text(element.getAsJsonObject(), "IntegrationId"), "IntegrationId");
                if (message != null) {
                    message.add("IsRead", element.getAsJsonObject().get("IsRead"));
                    message.add("IsDeleted", element.getAsJsonObject().get("IsDeleted"));
                }
            }
        }
        if (request.getAsJsonArray("UserLoginDataList") != null) {
            for (JsonElement element : request.getAsJsonArray("UserLoginDataList")) {
                JsonObject loginData = element.getAsJsonObject();
                JsonObject user = find(data.getAsJsonArray("PosUsers"), text(loginData, "UserIntegrationId"), "IntegrationId");
                if (user != null) {
                    if (text(loginData, "PasswordMd5") != null) {
                        user.addProperty("Password", text(loginData, "PasswordMd5"));
                    }
                    user.add("RfidIdentifier", loginData.get("Rfid"));
                }
            }
        }
        return masterData(response(1, null), false);
    }

    private static void putAll(JsonArray array, Map<String, JsonObject> map) {
        if (array != null) {
            index(array, map);
        }
    }

    private static JsonObject find(JsonArray array, String value, String key) {
        for (JsonElement element : array) {
            if (value != null && value.equals(text(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject saveResources(JsonObject request) {
        JsonObject refused = checkPos(request);
        if (refused != null) {
            return refused;
        }
        for (JsonElement element : request.getAsJsonArray("ResourceList")) {
            JsonObject resource = element.getAsJsonObject();
            if (text(resource, "IntegrationId") == null || text(resource, "Name") == null || resource.get("Price") == null) {
                return response(2, "A resource needs an id, a name and a price.");
            }
            if (!(resource.get("MeasurementUnit") instanceof JsonObject)) {
                return response(2, "Resource " + text(resource, "Name") + " has no measurement unit.");
            }
        }
        for (JsonElement element : request.getAsJsonArray("ResourceList")) {
            resources.put(text(element.getAsJsonObject(), "IntegrationId"), fromWire(element.getAsJsonObject()));
        }
        return response(1, null);
    }

    private JsonObject checkUpdate(JsonObject request) {
        JsonObject update = data.getAsJsonObject("Update");
        JsonObject response = response(1, null);
        int clientVersion = Integer.parseInt(text(request, "ClientVersion"));
        int version = update.get("Version").getAsInt();
        response.addProperty("Version", version);
        response.addProperty("FileName", version > clientVersion ? text(update, "FileName") : "");
        return response;
    }

    /** The published version's file: an archive naming its version. */
    private void downloadUpdate(HttpExchange exchange, String fileName) throws IOException {
        JsonObject update = data.getAsJsonObject("Update");
        if (!fileName.equals(text(update, "FileName"))) {
            send(exchange, 404, response(2, "No file " + fileName));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(update.get("Version").getAsString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(exchange, 200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    private JsonObject meReport(JsonObject request) {
        JsonObject refused = checkPos(request);
        if (refused != null) {
            return refused;
        }
        String from = text(request, "DateFrom");
        String to = text(request, "DateTo");
        Set<String> corrective = new HashSet<>();
        for (JsonObject receipt : receipts.values()) {
            corrective.add(text(receipt, "CanceledByReceiptIntegrationId"));
            corrective.add(text(receipt, "CorrectedByReceiptIntegrationId"));
        }
        int count = 0;
        int correctiveCount = 0;
        double total = 0;
        double vat = 0;
        for (JsonObject receipt : receipts.values()) {
            String date = text(receipt, "Date");
            if (date != null && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                count++;
                correctiveCount += corrective.contains(text(receipt, "IntegrationId")) ? 1 : 0;
                total += number(receipt, "Total");
                vat += number(receipt, "VatTax");
            }
        }
        JsonObject response = response(1, null);
        response.addProperty("DateFrom", from);
        response.addProperty("DateTo", to);
        response.addProperty("InvoiceCount", count);
        response.addProperty("CorrectiveInvoiceCount", correctiveCount);
        response.add("Total", new JsonPrimitive(Math.round(total * 100) / 100.0));
        response.add("TotalVat", new JsonPrimitive(Math.round(vat * 100) / 100.0));
        response.add("TotalWithoutVat", new JsonPrimitive(Math.round((total - vat) * 100) / 100.0));
        return response;
    }

    private static double number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    private JsonElement warehouseBalance(JsonObject request) {
        JsonObject refused = checkPos(request);
        if (refused != null) {
            return refused;
        }
        Map<String, Double> stock = new LinkedHashMap<>();
        for (JsonElement resource : data.getAsJsonArray("Resources")) {
            JsonObject object = resource.getAsJsonObject();
            stock.put(text(object, "IntegrationId"), number(object, "WarehouseStock"));
        }
        for (JsonObject receipt : receipts.values()) {
            JsonArray items = receipt.getAsJsonArray("ReceiptItemList");
            for (JsonElement item : items == null ? new JsonArray() : items) {
                String resource = text(item.getAsJsonObject(), "ResourceIntegrationId");
                if (stock.containsKey(resource)) {
                    stock.put(resource, stock.get(resource) - number(item.getAsJsonObject(), "Qty"));
                }
            }
        }
        JsonArray balances = new JsonArray();
        for (Map.Entry<String, Double> entry : stock.entrySet()) {
            JsonObject balance = new JsonObject();
            balance.addProperty("ResourceIntegrationId", entry.getKey());
            balance.addProperty("Balance", entry.getValue());
            balances.add(balance);
        }
        return balances;
    }
}
