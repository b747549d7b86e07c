/*
 * Starts local cloud, kitchen display and order-number servers, sells an Espresso, and checks the
 * number the receipt got. It then polls the kitchen server's order list until the order arrives,
 * and checks that the order carries the receipt's ids, number, remark and item name.
 */
package hr.fenmera.adeopos.jobs.cloud;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import hr.fenmera.adeopos.start.Host;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import server.cloud.CloudBackOfficeServer;
import server.kds.KdsReceiverServer;
import server.xvisio.XVisioServer;

/** An issued receipt gets an xVisio order number and goes to the POS's kitchen display. */
@RunWith(RobolectricTestRunner.class)
public class KitchenDisplayTest {

    private CloudBackOfficeServer cloud;
    private KdsReceiverServer kitchen;
    private XVisioServer orderNumbers;

    @After
    public void stopServers() {
        if (cloud != null) cloud.stop();
        if (kitchen != null) kitchen.stop();
        // Null checks cover a test that failed before starting every server.
        if (orderNumbers != null) orderNumbers.stop();
    }

    @Test
    public void issuedReceiptReachesTheKitchenWithItsOrderNumber() throws Exception {
        cloud = Host.startCloud();
        kitchen = new KdsReceiverServer(KdsReceiverServer.DEFAULT_PORT);
        kitchen.start();
        orderNumbers = new XVisioServer(XVisioServer.DEFAULT_PORT, XVisioServer.DATA_FILE);
        orderNumbers.start();
        Receipt receipt = Till.sell(Host.activateAndLogIn(), "Espresso");
        // The first order number the order-number server hands out is "1", stored as the receipt's
        // print remark.
        assertEquals("1", receipt.getPrintRemark());

        JsonArray orders = new JsonArray();
        // Polls up to 50 times, 100 ms apart, because the order is sent to the kitchen after the
        // sale returns.
        for (int i = 0; i < 50 && orders.size() == 0; i++) {
            Host.idleFor(100);
            // Each poll opens a new connection and closes it with try-with-resources.
            try (InputStream in = new URL(kitchen.getUrl() + "/api/kds/orders").openStream()) {
                orders = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            }
        }
        // Fails if no order arrived within the polling time, since the list would still be empty.
        JsonObject order = orders.get(0).getAsJsonObject();
        assertEquals(receipt.getIntegrationId(), order.get("IntegrationId").getAsString());
        assertEquals(receipt.getReceiptNumber(), order.get("Number").getAsString());
        assertEquals("1", order.get("PrintRemark").getAsString());
        assertEquals("Espresso", order.getAsJsonArray("KdsOrderItemList").get(0).getAsJsonObject().get("Name").getAsString());
    }
}
