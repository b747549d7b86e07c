// Stand-in for the Serbian fiscal service's SDC (api/v3), which can't be had here: an E-SDC (plain HTTP on
// the local network, its smart card unlocked by POST api/v3/pin) or a V-SDC (HTTPS demanding a client
// certificate, a PAC header in each request). POST api/v3/invoices checks the invoice (types, items with a
// name, known tax labels, quantity > 0, total = unit price x quantity, payments, a referenced document for a
// refund) and answers from it and its own data: a new invoice number and counters, the SDC time, the
// taxpayer and shop it signs for, the taxes per label computed from the items, the total echoed. Refusals:
// HTTP 400 {"message", "modelState": [{"property", "errors": [code]}]} with the SDC's codes (1500 PIN needed,
// 2100 wrong PIN, 2310 unknown tax label, 2400 no PAC, 2800 field missing, 2805 bad value, 2807 empty list).
// Tax labels: Ђ 20 %, Е 10 %, Г 0 %, А 0 % (exempt).
// Alone (from the project root; E-SDC on 8445 with PIN 1234, or V-SDC on 8446 as the rs_vsdc_url_* resources
// name; the E-SDC URL is the company's rs_esdc_url, e.g. http://127.0.0.1:8445/):
// mvn -B -o -q compile exec:java -Dexec.mainClass=rs.sdc.server.SdcServer -Dexec.args="esdc 8445 1234"
// mvn -B -o -q compile exec:java -Dexec.mainClass=rs.sdc.server.SdcServer -Dexec.args="vsdc 8446"
package rs.sdc.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import com.sun.net.httpserver.HttpExchange;

import eu.zentadex.intern.StandInServer;

import hr.fenmera.fd.rs.SDCClient;
import hr.fenmera.fd.rs.model.ModelState;
import hr.fenmera.fd.rs.model.SDCErrorMessage;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SdcServer extends StandInServer {

	private static final String JSON = "application/json; charset=utf-8";
	private static final Gson GSON = new GsonBuilder().setDateFormat(SDCClient.DATE_FORMAT).create();
	/** Tax label -> {category name, rate}. */
	private static final Map<String, Object[]> LABELS = new LinkedHashMap<>();
	static {
		// These four labels and rates are fixed in this stub, whereas a real SDC takes its tax
		// labels and rates from the tax authority's current rate set, which can change.
		LABELS.put("Ђ", new Object[] { "О-ПДВ", 20.0 });
		LABELS.put("Е", new Object[] { "О-ПДВ", 10.0 });
		LABELS.put("Г", new Object[] { "Без ПДВ", 0.0 });
		LABELS.put("А", new Object[] { "ПДВ ослобођено", 0.0 });
	}

	private final boolean vsdc;
	private final String pin;
	private boolean unlocked;
	private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase(Locale.ROOT);
	private int totalCounter;
	private final Map<String, Integer> typeCounters = new LinkedHashMap<>();

	/** Port 0: a free port. An E-SDC wants the PIN first; a V-SDC a client certificate and a PAC. */
	public SdcServer(int port, boolean vsdc, String pin) throws Exception {
		super(port, vsdc, vsdc);
		this.vsdc = vsdc;
		this.pin = pin;
	}

	public static void main(String[] args) throws Exception {
		boolean vsdc = args.length > 0 && args[0].equalsIgnoreCase("vsdc");
		SdcServer server = new SdcServer(args.length > 1 ? Integer.parseInt(args[1]) : vsdc ? 8446 : 8445, vsdc, args.length > 2 ? args[2] : "1234");
		server.start();
		System.out.println((vsdc ? "V-SDC" : "E-SDC") + " stand-in at " + server.getUrl("/"));
	}

	private static final class Refused extends Exception {
		final String property;
		final String code;

		Refused(String property, String code, String message) {
			super(message);
			this.property = property;
			this.code = code;
		}
	}

	@Override
	protected synchronized Reply handle(HttpExchange exchange, String body) throws Exception {
		String path = exchange.getRequestURI().getPath();
		try {
			if (!vsdc && path.endsWith("/api/v3/pin")) {
				unlocked = pin.equals(GSON.fromJson(body, String.class));
				return new Reply(200, JSON, GSON.toJson(unlocked ? "0100" : "2100"));
			}
			if (!path.endsWith("/api/v3/invoices")) {
				return new Reply(404, JSON, "{\"message\":\"Not found\"}");
			}
			if (vsdc && (exchange.getRequestHeaders().getFirst("PAC") == null || exchange.getRequestHeaders().getFirst("PAC").trim().isEmpty())) {
				throw new Refused("PAC", "2400", "PAC missing");
			}
			if (!vsdc && !unlocked) {
				throw new Refused("", "1500", "PIN code required");
			}
			JsonObject request;
			try {
				request = GSON.fromJson(body, JsonObject.class);
			} catch (JsonParseException e) {
				throw new Refused("", "2806", "Not JSON: " + e.getMessage());
			}
			return new Reply(200, JSON, GSON.toJson(invoice(request)));
		} catch (Refused e) {
			SDCErrorMessage error = new SDCErrorMessage(e.getMessage(),
					Collections.singletonList(new ModelState(e.property, Collections.singletonList(e.code))));
			return new Reply(400, JSON, GSON.toJson(error));
		}
	}

	private JsonObject invoice(JsonObject request) throws Refused {
		String invoiceType = required(request, "invoiceType");
		String transactionType = required(request, "transactionType");
		String typeLetters = "Normal П Proforma Р Copy К Training О Advance А ";
		if (!typeLetters.contains(invoiceType + " ") || !transactionType.matches("Sale|Refund")) {
			throw new Refused("invoiceType", "2805", "Unknown invoice or transaction type");
		}
		if (transactionType.equals("Refund")) {
			required(request, "referentDocumentNumber");
		}
		Map<String, double[]> taxes = new LinkedHashMap<>();
		double total = 0;
		JsonArray items = list(request, "items");
		for (int i = 0; i < items.size(); i++) {
			JsonObject item = items.get(i).getAsJsonObject();
			String property = "items[" + i + "]";
			required(item, "name");
			double quantity = number(item, "quantity", property);
			double unitPrice = number(item, "unitPrice", property);
			double itemTotal = number(item, "totalAmount", property);
			if (quantity <= 0 || unitPrice < 0 || Math.abs(unitPrice * quantity - itemTotal) > 0.01 + 0.005 * quantity) {
				throw new Refused(property + ".totalAmount", "2805", "Quantity, unit price and total do not agree");
			}
			JsonArray labels = list(item, "labels");
			for (JsonElement label : labels) {
				if (!LABELS.containsKey(label.getAsString())) {
					throw new Refused(property + ".labels", "2310", "Unknown tax label " + label.getAsString());
				}
				double rate = (Double) LABELS.get(label.getAsString())[1];
				// the item's total includes its taxes; each label's share of it
				taxes.computeIfAbsent(label.getAsString(), l -> new double[1])[0] += itemTotal / labels.size() * rate / (100 + rate);
			}
			total += itemTotal;
		}
		for (JsonElement payment : list(request, "payment")) {
			if (number(payment.getAsJsonObject(), "amount", "payment") < 0) {
				throw new Refused("payment", "2805", "Negative payment");
			}
		}

		totalCounter++;
		String type = invoiceType + transactionType;
		int typeCounter = typeCounters.merge(type, 1, Integer::sum);
		char typeLetter = typeLetters.charAt(typeLetters.indexOf(invoiceType + " ") + invoiceType.length() + 1);
		// The answer holds only the counters, time, taxes, total and shop data; a real SDC's
		// invoice result also carries its signature, journal, verification URL and QR code, and
		// this stub sends none of them.
		JsonObject result = new JsonObject();
		result.addProperty("requestedBy", uid);
		result.addProperty("sdcDateTime", new SimpleDateFormat(SDCClient.DATE_FORMAT, Locale.US).format(new Date()));
		result.addProperty("invoiceCounter", typeCounter + "/" + totalCounter + typeLetter + (transactionType.equals("Sale") ? "П" : "Р"));
		result.addProperty("invoiceCounterExtension", typeLetter + (transactionType.equals("Sale") ? "П" : "Р"));
		result.addProperty("invoiceNumber", uid + "-" + uid + "-" + totalCounter);
		JsonArray taxItems = new JsonArray();
		for (Map.Entry<String, double[]> tax : taxes.entrySet()) {
			JsonObject taxItem = new JsonObject();
			taxItem.addProperty("label", tax.getKey());
			taxItem.addProperty("categoryName", (String) LABELS.get(tax.getKey())[0]);
			taxItem.addProperty("rate", (Double) LABELS.get(tax.getKey())[1]);
			taxItem.addProperty("amount", Math.round(tax.getValue()[0] * 10000) / 10000.0);
			taxItems.add(taxItem);
		}
		result.add("taxItems", taxItems);
		result.addProperty("totalCounter", totalCounter);
		result.addProperty("transactionTypeCounter", typeCounter);
		result.addProperty("totalAmount", Math.round(total * 100) / 100.0);
		// A real SDC answers with the taxpayer and location of its own certificate; this stub
		// always answers with these same fixed values, whatever the request holds.
		result.addProperty("tin", "100000001");
		result.addProperty("businessName", "Local test shop d.o.o.");
		result.addProperty("locationName", "Local test shop");
		result.addProperty("address", "Test street 1");
		result.addProperty("district", "Beograd");
		return result;
	}

	private static String required(JsonObject object, String name) throws Refused {
		JsonElement value = object.get(name);
		if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) {
			throw new Refused(name, "2800", name + " is required");
		}
		return value.getAsString();
	}

	private static double number(JsonObject object, String name, String property) throws Refused {
		try {
			return Double.parseDouble(required(object, name));
		} catch (NumberFormatException e) {
			throw new Refused(property + "." + name, "2806", name + " is not a number");
		}
	}

	private static JsonArray list(JsonObject object, String name) throws Refused {
		JsonElement value = object.get(name);
		if (value == null || !value.isJsonArray() || value.getAsJsonArray().size() == 0) {
			throw new Refused(name, "2807", name + " is empty");
		}
		return value.getAsJsonArray();
	}
}
