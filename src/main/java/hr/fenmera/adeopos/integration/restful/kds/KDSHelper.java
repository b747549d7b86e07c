/*
 * The two public methods choose update or cancel and share one path. The path returns when KDS
 * integration is off or no receipt is given, then loads the active displays and converts the
 * receipt with KdsModelConverter. A cancel is marked with state 2, and the order is serialized
 * once to UTF-8 JSON. One executor task then posts that body to each display in turn, and a
 * failure at one display does not stop the loop.
 */
package hr.fenmera.adeopos.integration.restful.kds;

import com.google.gson.Gson;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.integration.restful.kds.model.KdsOrder;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.KdsConnectionInfo;
import hr.fenmera.adeoposlib.dao.generated.KdsConnectionInfoDao;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.BasicData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends a receipt's order to every active kitchen display (KDS) of the POS: POST of the order as
 * JSON to http://address:port/api/kds/order. Runs on the app's executor; a display that does not
 * answer is logged and skipped.
 */
public class KDSHelper {

    private static final String TAG = KDSHelper.class.getSimpleName();
    private static final int TIMEOUT_MS = 5000;
    /**
     * Matches the canceled State of KdsOrder; an update keeps whatever state the converter set.
     */
    private static final int STATE_CANCELED = 2;

    private KDSHelper() {
    }

    public static void broadcastUpdateOrderToAllKDSes(AdeoPOSApplication app, Receipt receipt) {
        broadcast(app, receipt, false);
    }

    public static void broadcastCancelOrderToAllKDSes(AdeoPOSApplication app, Receipt receipt) {
        broadcast(app, receipt, true);
    }

    private static void broadcast(AdeoPOSApplication app, Receipt receipt, boolean cancel) {
        BasicData basicData = app.getBasicData();
        // Each case returns quietly, so the caller gets no sign that nothing was sent.
        if (basicData == null || !basicData.isKDSIntegrationEnabled() || receipt == null) {
            return;
        }
        // Queried on the calling thread before the hand-off, so the list the task loops over is
        // fixed at call time.
        List<KdsConnectionInfo> displays = app.getDaoSession().getKdsConnectionInfoDao().queryBuilder()
                .where(KdsConnectionInfoDao.Properties.IsActive.eq(true)).list();
        if (displays.isEmpty()) {
            return;
        }
        KdsOrder order = KdsModelConverter.convert(receipt, basicData.getPosNumber(), basicData.getPosIntegrationId());
        if (cancel) {
            order.setState(STATE_CANCELED);
        }
        // Serialized once, outside the task, so every display gets identical bytes.
        final byte[] body = new Gson().toJson(order).getBytes(StandardCharsets.UTF_8);
        app.getExecutorService().execute(() -> {
            for (KdsConnectionInfo display : displays) {
                send(display, body);
            }
        });
    }

    private static void send(KdsConnectionInfo display, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http", display.getIpAddress(), display.getPort(), "/api/kds/order").openConnection();
            // Each display can hold the loop for up to 5 s to connect and another 5 s to read, so
            // a dead display delays the ones after it.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Any status outside 200–299 is only logged, e.g. 404 / 100 = 4, and the order is not
            // sent again.
            if (status / 100 != 2) {
                LoggingUtil.e(TAG, new Exception("KDS " + display.getIpAddress() + ":" + display.getPort() + " answered HTTP " + status));
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, e);
        } finally {
            // disconnect runs on every path, including a failure after the connection was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
