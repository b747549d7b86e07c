/*
 * Callers must use this class in order. First construct it with the raw JSON. Then call
 * validateRequest, which parses the JSON and resolves everything the request names (user,
 * resources, payment type, receipt to print) into fields. Only after that may the is* queries,
 * createReceiptFromRequest or printReceiptFromExternalRequest, and the matching response builder
 * be used. Failures leave through AdeoApiException carrying the answer code. Every success
 * response goes through getResponseIntent, which always sets code 200 and logs the reply when the
 * POS is activated.
 */
package hr.fenmera.adeopos.integration.api;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.exception.AdeoApiException;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;
import hr.fenmera.adeoposlib.util.Constants;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Host side of the app-to-app API: another app starts PosActivity with action
 * pos.external.request and extra posRequest, a JSON object
 * {"RequestId", "RequestType" (GetAppVersion, GetStatus, CreateReceipt, PrintReceipt),
 * "UserName", "AutoFiscalize", "AutoPrint", "PaymentTypeIntegrationId",
 * "Items": [{"ResourceCode" or "ResourceIntegrationId", "Qty", "Price" (optional)}],
 * "ReceiptIntegrationId" (PrintReceipt)}. The answer is the activity result: posResultCode
 * ("200", or the error code: 400 bad request, 401 unknown user, 404 unknown resource, payment
 * type or receipt, 503 POS not activated or inactive), posResultMessage and posResult (JSON).
 */
public class AdeoApiHost {

    /**
     * The only code this class puts on an intent. Error codes travel in the exceptions thrown by
     * validateRequest.
     */
    private static final String RESULT_OK = "200";

    private final Activity activity;
    private final String json;
    /**
     * Null until validateRequest has parsed the JSON. The is* queries and getRequestId treat null
     * as "no such request".
     */
    private Request request;
    private PosUser posUser;
    /**
     * Parallel to request.Items by index: entry i is the resource resolved for item i.
     * createReceiptFromRequest relies on this pairing.
     */
    private final List<Resource> resources = new ArrayList<>();
    private PaymentType paymentType;
    private Receipt receiptToPrint;

    public AdeoApiHost(Activity activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    private AdeoPOSApplication getApp() {
        return (AdeoPOSApplication) activity.getApplication();
    }

    /** Parses and checks the request and finds what it names; throws with the code to answer. */
    public void validateRequest() throws AdeoApiException {
        try {
            // Gson maps JSON keys onto Request fields by exact field name, so a key written as
            // requestType leaves RequestType null and ends in a 400 below. A JSON null literal
            // also yields a null request.
            request = new Gson().fromJson(json, Request.class);
        } catch (JsonParseException e) {
            throw new AdeoApiException("400", "Invalid request", e.getMessage());
        }
        if (request == null || StringUtils.isNullOrEmpty(request.RequestType)) {
            throw new AdeoApiException("400", "Invalid request", "RequestType is missing");
        }
        switch (request.RequestType) {
            // These two need no activated POS and no further checks.
            case Constants.APP_2_APP_REQUEST_TYPE_GET_APP_VERSION:
            case Constants.APP_2_APP_REQUEST_TYPE_GET_STATUS:
                return;
            case Constants.APP_2_APP_REQUEST_TYPE_CREATE_RECEIPT:
                validatePosReady();
                validateCreateReceiptRequest();
                return;
            case Constants.APP_2_APP_REQUEST_TYPE_PRINT_RECEIPT:
                validatePosReady();
                if (StringUtils.isNullOrEmpty(request.ReceiptIntegrationId)) {
                    throw new AdeoApiException("400", "Invalid request", "ReceiptIntegrationId is missing");
                }
                // Looked up by integration id among the receipts stored on this device.
                receiptToPrint = getApp().getRepositoryProvider().getReceiptRepository().find(request.ReceiptIntegrationId);
                if (receiptToPrint == null) {
                    throw new AdeoApiException("404", "Receipt not found", request.ReceiptIntegrationId);
                }
                // The user comes from the receipt, so getPosUserFromRequest reports who issued it.
                // UserName is not read for print requests.
                posUser = receiptToPrint.getPosUser();
                return;
            default:
                throw new AdeoApiException("400", "Invalid request", "Unknown RequestType " + request.RequestType);
        }
    }

    private void validatePosReady() throws AdeoApiException {
        // The activation test comes first, because isPosActive below needs non-null BasicData.
        if (getApp().getBasicData() == null || getApp().getPosManager() == null) {
            throw new AdeoApiException("503", "POS not activated", null);
        }
        if (!getApp().getBasicData().isPosActive()) {
            throw new AdeoApiException("503", "POS not active", null);
        }
    }

    private void validateCreateReceiptRequest() throws AdeoApiException {
        if (StringUtils.isNullOrEmpty(request.RequestId)) {
            throw new AdeoApiException("400", "Invalid request", "RequestId is missing");
        }
        // The search covers all users, and only active ones with a case-insensitive name match
        // count. If several match, the last one wins. A missing UserName never matches, so it ends
        // in 401.
        for (PosUser user : getApp().getRepositoryProvider().getPosUserRepository().getAllPosUsers()) {
            if (user.getIsActive() && user.getUserName() != null && user.getUserName().equalsIgnoreCase(request.UserName)) {
                posUser = user;
            }
        }
        if (posUser == null) {
            throw new AdeoApiException("401", "Unknown user", request.UserName);
        }
        if (request.Items == null || request.Items.isEmpty()) {
            throw new AdeoApiException("400", "Invalid request", "Items are missing");
        }
        for (Item item : request.Items) {
            Resource resource = null;
            // When both are given, the integration id takes precedence over the code. An item with
            // neither leaves resource null and gets a 404.
            if (StringUtils.isNotEmpty(item.ResourceIntegrationId)) {
                resource = getApp().getRepositoryProvider().getResourceRepository().find(item.ResourceIntegrationId);
            } else if (StringUtils.isNotEmpty(item.ResourceCode)) {
                // The code search is limited to active resources, and the first hit is taken.
                List<Resource> found = getApp().getRepositoryProvider().getResourceRepository().find(new ResourceFilter().setCode(item.ResourceCode).setActive(true));
                resource = found.isEmpty() ? null : found.get(0);
            }
            // A resource found by integration id but inactive is also answered with 404. The
            // detail shows the integration id when one was sent, otherwise the code.
            if (resource == null || !resource.getIsActive()) {
                throw new AdeoApiException("404", "Resource not found", item.ResourceIntegrationId != null ? item.ResourceIntegrationId : item.ResourceCode);
            }
            // Examples: Qty 0 or a missing Qty gives 400. Price 0 passes. Price -1 gives 400. A
            // missing Price leaves pricing to the two-argument resourceSelected in
            // createReceiptFromRequest.
            if (item.Qty == null || item.Qty <= 0 || (item.Price != null && item.Price < 0)) {
                throw new AdeoApiException("400", "Invalid request", "Qty or Price of " + resource.getName());
            }
            resources.add(resource);
        }
        // The payment type is optional. Without one, the current receipt's payment type is left
        // unchanged.
        if (StringUtils.isNotEmpty(request.PaymentTypeIntegrationId)) {
            paymentType = getApp().getPosManager().getPaymentTypeManager().getPaymentType(request.PaymentTypeIntegrationId);
            if (paymentType == null || !paymentType.getIsActive()) {
                throw new AdeoApiException("404", "Payment type not found", request.PaymentTypeIntegrationId);
            }
        }
    }

    public boolean isExternalCreateReceiptRequest() {
        return request != null && Constants.APP_2_APP_REQUEST_TYPE_CREATE_RECEIPT.equals(request.RequestType);
    }

    public boolean isExternalPrintReceiptRequest() {
        return request != null && Constants.APP_2_APP_REQUEST_TYPE_PRINT_RECEIPT.equals(request.RequestType);
    }

    public boolean isAutoPrintModeOn() {
        return request != null && Boolean.TRUE.equals(request.AutoPrint);
    }

    public boolean isAutoFiscalizeModeOn() {
        return request != null && Boolean.TRUE.equals(request.AutoFiscalize);
    }

    public String getRequestId() {
        return request != null ? request.RequestId : null;
    }

    /** The user the request names (for a print request: the user who issued the receipt). */
    public PosUser getPosUserFromRequest() {
        return posUser;
    }

    /** Fills the current receipt with the requested items and payment type and saves it. */
    public void createReceiptFromRequest() throws AdeoPOSException {
        IReceiptManager receiptManager = getApp().getPosManager().getReceiptManager();
        // Precondition: validateRequest accepted a CreateReceipt request, so Items is non-empty
        // and resources holds one entry per item in the same order.
        for (int i = 0; i < request.Items.size(); i++) {
            Item item = request.Items.get(i);
            if (item.Price != null) {
                receiptManager.resourceSelected(resources.get(i), item.Price, item.Qty);
            } else {
                receiptManager.resourceSelected(resources.get(i), item.Qty);
            }
        }
        // The payment type is set after the items and before the save, so the saved receipt
        // carries it.
        if (paymentType != null) {
            receiptManager.paymentTypeChanged(paymentType);
        }
        receiptManager.saveCurrentReceipt();
    }

    public void printReceiptFromExternalRequest() {
        // Precondition: validateRequest accepted a PrintReceipt request, which is the only path
        // that sets receiptToPrint.
        EventFireHelper.firePrintReceiptEvent(receiptToPrint, false, getApp().getBasicData(), true);
    }

    /**
     * request must already be parsed, since RequestType is read directly. AppVersion is always
     * sent. Status requests add activation data, plus the POS and shift details only when the POS
     * is activated.
     */
    public Intent getApiResponseStatusOrVersionIntent() {
        JsonObject result = new JsonObject();
        result.addProperty("RequestId", getRequestId());
        result.addProperty("AppVersion", AndroidUtil.getPosVersion());
        if (Constants.APP_2_APP_REQUEST_TYPE_GET_STATUS.equals(request.RequestType)) {
            // The same activation test as validatePosReady, but reported here as a value instead
            // of an error.
            boolean activated = getApp().getBasicData() != null && getApp().getPosManager() != null;
            result.addProperty("IsActivated", activated);
            if (activated) {
                result.addProperty("IsPosActive", getApp().getBasicData().isPosActive());
                result.addProperty("PosIntegrationId", getApp().getBasicData().getPosIntegrationId());
                result.addProperty("IsShiftOpen", getApp().getPosManager().getFiscalPeriodManager().isShiftOpen());
            }
        }
        return getResponseIntent(result);
    }

    public Intent getApiResponseCreateReceiptIntent(Receipt receipt) {
        JsonObject result = new JsonObject();
        result.addProperty("RequestId", getRequestId());
        // All values are read from the receipt at call time. Any that are null go into the JSON as
        // null.
        result.addProperty("ReceiptIntegrationId", receipt.getIntegrationId());
        result.addProperty("ReceiptNumber", receipt.getReceiptNumber());
        result.addProperty("Total", receipt.getTotal());
        result.addProperty("Jir", receipt.getJir());
        result.addProperty("Zk", receipt.getZk());
        result.addProperty("State", receipt.getReceiptState() != null ? receipt.getReceiptState().getName() : null);
        return getResponseIntent(result);
    }

    public Intent getApiResponsePrintReceiptIntent() {
        JsonObject result = new JsonObject();
        result.addProperty("RequestId", getRequestId());
        result.addProperty("ReceiptIntegrationId", receiptToPrint.getIntegrationId());
        return getResponseIntent(result);
    }

    /**
     * The result object travels as its JSON text in one string extra. The log entry is written
     * only when a POS manager exists, so version or status replies from a POS that is not
     * activated are not logged.
     */
    private Intent getResponseIntent(JsonObject result) {
        Intent intent = new Intent();
        intent.putExtra(Constants.APP_2_APP_RESPONSE_RESULT_CODE_EXTRA, RESULT_OK);
        intent.putExtra(Constants.APP_2_APP_RESPONSE_MESSAGE_EXTRA, "OK");
        intent.putExtra(Constants.APP_2_APP_RESPONSE_RESULT_EXTRA, result.toString());
        if (getApp().getPosManager() != null) {
            getApp().getPosManager().getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_HIGH, Constants.KEY_APP_2_APP_RESPONSE,
                    String.format("%s=%s, %s=%s", Constants.APP_2_APP_RESPONSE_RESULT_CODE_EXTRA, RESULT_OK, Constants.APP_2_APP_RESPONSE_RESULT_EXTRA, result));
        }
        return intent;
    }

    /** The request as the other app sends it; field names are the JSON keys. */
    private static class Request {
        String RequestId;
        String RequestType;
        String UserName;
        Boolean AutoFiscalize;
        Boolean AutoPrint;
        String PaymentTypeIntegrationId;
        List<Item> Items;
        String ReceiptIntegrationId;
    }

    private static class Item {
        String ResourceCode;
        String ResourceIntegrationId;
        /**
         * Qty and Price are boxed so a missing value shows up as null.
         * validateCreateReceiptRequest rejects a null Qty, while a null Price selects the overload
         * without a price.
         */
        Double Qty;
        Double Price;
    }
}
