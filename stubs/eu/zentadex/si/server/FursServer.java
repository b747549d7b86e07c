// Stand-in for the Slovenian tax authority's fiscal verification service for invoices (JSON in JWS),
// which can't be had here. HTTPS on 127.0.0.1 (see StandInServer). POST <base>/invoices with {"token": JWS}:
// it checks the JWS signature (certificate in x5c) and the invoice's required data (tax number, issue time,
// premise, device and number, amounts, taxes, a 32-digit hex ZOI) and answers, signed the same way, with
// the request's MessageID and a new unique invoice id (EOR), or with an Error (S001 message not signed,
// S002 data missing or wrong).
// Alone (from the project root; port 8452 unless given):
// mvn -B -o -q compile exec:java -Dexec.mainClass=eu.zentadex.si.server.FursServer -Dexec.args=8452
// and point the client at it: -Deu.zentadex.si.url=https://127.0.0.1:8452/v1/cash_registers
package eu.zentadex.si.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import eu.zentadex.si.client.ZentadexClient;
import eu.zentadex.intern.StandInServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FursServer extends StandInServer {

	private static final Gson GSON = new Gson();

	/** Port 0: a free port. */
	public FursServer(int port) throws Exception {
		super(port, true, false);
	}

	public static void main(String[] args) throws Exception {
		FursServer server = new FursServer(args.length > 0 ? Integer.parseInt(args[0]) : 8452);
		server.start();
		System.out.println("FURS invoice service stand-in at " + server.getUrl("/v1/cash_registers"));
	}

	@Override
	protected Reply handle(HttpExchange exchange, String body) throws Exception {
		if (!exchange.getRequestURI().getPath().endsWith("/invoices")) {
			return new Reply(404, "text/plain", "Not found");
		}
		JsonObject header = new JsonObject();
		header.addProperty("DateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
		JsonObject response = new JsonObject();
		response.add("Header", header);
		String[] error;
		try {
			JsonObject request = ZentadexClient.verify(GSON.fromJson(body, JsonObject.class).get("token").getAsString(), null)
					.getAsJsonObject("InvoiceRequest");
			header.add("MessageID", request.getAsJsonObject("Header").get("MessageID"));
			error = check(request.getAsJsonObject("Invoice"));
		} catch (Exception e) {
			error = new String[] { "S001", "Message not signed or not readable: " + e.getMessage() };
		}
		if (error == null) {
			response.addProperty("UniqueInvoiceID", UUID.randomUUID().toString());
		} else {
			JsonObject e = new JsonObject();
			e.addProperty("ErrorCode", error[0]);
			e.addProperty("ErrorMessage", error[1]);
			response.add("Error", e);
		}
		JsonObject payload = new JsonObject();
		payload.add("InvoiceResponse", response);
		JsonObject reply = new JsonObject();
		reply.addProperty("token", ZentadexClient.jws(payload, credentials));
		return new Reply(200, "application/json; charset=UTF-8", reply.toString());
	}

	/** Null when the invoice is complete, else {code, message}. */
	private static String[] check(JsonObject invoice) {
		JsonObject id = invoice.getAsJsonObject("InvoiceIdentifier");
		for (JsonElement required : new JsonElement[] { invoice.get("TaxNumber"), invoice.get("IssueDateTime"), invoice.get("InvoiceAmount"),
				invoice.get("PaymentAmount"), id != null ? id.get("BusinessPremiseID") : null, id != null ? id.get("ElectronicDeviceID") : null,
				id != null ? id.get("InvoiceNumber") : null }) {
			if (required == null || required.isJsonNull() || required.getAsString().isEmpty()) {
				return new String[] { "S002", "Required invoice data missing" };
			}
		}
		JsonElement zoi = invoice.get("ProtectedID");
		if (zoi == null || !zoi.getAsString().matches("[0-9a-f]{32}")) {
			return new String[] { "S002", "ProtectedID is not a ZOI" };
		}
		if (!invoice.has("TaxesPerSeller")) {
			return new String[] { "S002", "TaxesPerSeller missing" };
		}
		return null;
	}
}
