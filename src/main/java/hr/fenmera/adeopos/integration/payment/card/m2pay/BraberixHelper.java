/*
 * Shared stateless routines for the Braberix card flow, callable in any order. They map
 * transaction types to event-log keys and schema names and judge whether a response was
 * authorised, picking its error text when it was not. They also start connect and disconnect work
 * for the application's card client and pull single fields out of the card receipt text with
 * regular expressions.
 */
package hr.fenmera.adeopos.integration.payment.card.m2pay;

import android.content.Context;
import android.os.Handler;

import com.braberix.api.FinancialStatus;
import com.braberix.api.TransactionType;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.util.IntegrationUtil;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for Braberix logging, result checks, connection tasks and parsing the card
 * receipt text.
 */
public class BraberixHelper {

    private static final String TAG = "BraberixHelper";

    /**
     * Logs the request JSON at critical level under a key chosen from the request's own type; a
     * type outside the four listed is still logged, under an empty key.
     */
    public static void logTxRequest(IPosManager posManager, BraberixTransactionRequest request, String requestJson) {
        String key = "";
        if (BraberixCardTransactionType.PAYMENT.equals(request.getTransactionType())) {
            key = "KEY_BRABERIX_TRANSACTION_PAYMENT_REQUEST";
        } else if (BraberixCardTransactionType.REFUND.equals(request.getTransactionType())) {
            key = "KEY_BRABERIX_TRANSACTION_REFUND_REQUEST";
        } else if (BraberixCardTransactionType.VOID_PAYMENT.equals(request.getTransactionType())) {
            key = "KEY_BRABERIX_TRANSACTION_VOID_PAYMENT_REQUEST";
        } else if (BraberixCardTransactionType.VOID_REFUND.equals(request.getTransactionType())) {
            key = "KEY_BRABERIX_TRANSACTION_VOID_REFUND_REQUEST";
        }
        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, key, requestJson);
    }

    /**
     * Keys follow the SDK's response type, so a SALE response is filed under the PAYMENT key,
     * matching the request log.
     */
    public static void logTxResponse(PosInterface posInterface, BraberixTransactionResponse response, String responseJson) {
        String key = "";
        if (TransactionType.SALE.equals(response.getType())) {
            key = "KEY_BRABERIX_TRANSACTION_PAYMENT_RESPONSE";
        } else if (TransactionType.REFUND.equals(response.getType())) {
            key = "KEY_BRABERIX_TRANSACTION_REFUND_RESPONSE";
        } else if (TransactionType.VOID_SALE.equals(response.getType())) {
            key = "KEY_BRABERIX_TRANSACTION_VOID_PAYMENT_RESPONSE";
        } else if (TransactionType.VOID_REFUND.equals(response.getType())) {
            key = "KEY_BRABERIX_TRANSACTION_VOID_REFUND_RESPONSE";
        }
        posInterface.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, key, responseJson);
    }

    public static boolean transactionFinishedSuccessfully(BraberixTransactionResponse response) {
        // Only AUTHORISED counts as success; a null response, a null status or any other status is
        // a failure.
        return response != null && response.getFinStatus() != null && response.getFinStatus() == FinancialStatus.AUTHORISED;
    }

    public static String getTransactionFailureMessage(Context appCtx, BraberixTransactionResponse response) {
        // Falls back in order: the response's error message, then its status message, then the
        // generic text. Empty strings are skipped just like nulls.
        String message = appCtx.getString(R.string.msg_card_integration_payment_error_generic);

        if (response != null) {
            if (StringUtils.isNotEmpty(response.getErrorMessage())) {
                message = response.getErrorMessage();
            } else if (StringUtils.isNotEmpty(response.getStatusMessage())) {
                message = response.getStatusMessage();
            }
        }

        return message;
    }

    public static boolean isConnected(AdeoPOSApplication application) {
        // Asks whichever card client the application currently holds, so the answer reflects that
        // client's own status.
        ConnectionStatus connectionStatus = application.getCardPaymentClient().getConnectionStatus(application, application.getBasicData());
        return ConnectionStatus.CONNECTED == connectionStatus;
    }

    public static void startConnectTask(final AdeoPOSApplication application) {
        // Runs on the application's executor, so the status check and the connect stay off the
        // calling thread. It skips connect while the client is connected or connecting, which
        // avoids a second attempt. The timeout is passed in seconds.
        application.getExecutorService().execute(() -> {
            ConnectionStatus connectionStatus = application.getCardPaymentClient().getConnectionStatus(application, application.getBasicData());
            if (!ConnectionStatus.CONNECTED.equals(connectionStatus) && !ConnectionStatus.CONNECTING.equals(connectionStatus)) {
                application.getCardPaymentClient().connect(application.getBasicData(),
                        application.getResources().getInteger(R.integer.braberix_connect_timeout_in_seconds));
            }
        });
    }

    public static void startDisconnectTask(final AdeoPOSApplication application) {
        if (application != null && application.getCardPaymentClient() != null && IntegrationUtil.isBraberixIntegrationOn(application)) {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one; disconnect then runs later on that thread.
            new Handler().post(application.getCardPaymentClient()::disconnect);
        }
    }

    public static String getObjectSchemaType(BraberixTransactionResponse currentBraberixResponse) {
        // Any other type, including SALE and a null type, maps to the payment schema.
        if (currentBraberixResponse.getType() == TransactionType.REFUND) {
            return "POS_SCHEMA_BRABERIX_REFUND_V1";
        } else if (currentBraberixResponse.getType() == TransactionType.VOID_SALE) {
            return "POS_SCHEMA_BRABERIX_VOID_PAYMENT_V1";
        } else if (currentBraberixResponse.getType() == TransactionType.VOID_REFUND) {
            return "POS_SCHEMA_BRABERIX_VOID_REFUND_V1";
        } else {
            return "POS_SCHEMA_BRABERIX_PAYMENT_V1";
        }
    }

    public static String parseMaskedCardNumber(String cardReceiptData) {
        // Each pattern matches lazily from just after its label up to the first "<br", so "TID:
        // 1234<br>" yields "1234".
        String regex = "(?<=Broj kartice: ).*?(?=<br)";
        return parse(cardReceiptData, regex);
    }

    public static String parseAid(String cardReceiptData) {
        String regex = "(?<=AID: ).*?(?=<br)";
        return parse(cardReceiptData, regex);
    }

    public static String parseTid(String cardReceiptData) {
        String regex = "(?<=TID: ).*?(?=<br)";
        return parse(cardReceiptData, regex);
    }

    public static String parseMid(String cardReceiptData) {
        String regex = "(?<=MID: ).*?(?=<br)";
        return parse(cardReceiptData, regex);
    }

    public static String parseEntryMode(String cardReceiptData) {
        String regex = "(?<=Način unosa: ).*?(?=<br)";
        return parse(cardReceiptData, regex);
    }

    private static String parse(String text, String regEx) {
        // Returns only the first match, with backslashes removed. No match gives an empty string,
        // and so does a failure such as null text, which is logged.
        Matcher matcher;
        String result = "";
        try {
            Pattern pattern = Pattern.compile(regEx);
            matcher = pattern.matcher(text);
            if (matcher.find()) {
                result = matcher.group();
                result = result.replace("\\", "");
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, String.format("Error parsing regex '%s' data from '%s' input", regEx, text), e);
        }

        return result;
    }
}
