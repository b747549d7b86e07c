/*
 * Chooses and prepares the card terminal client for this device from the configured device type
 * string in BasicData. getPaymentClient returns null in four cases: card integration is turned off
 * for the device, the type is empty, the type matches no known name, or construction or init
 * throws. Only the last case logs an error and shows a toast. A returned client has already had
 * init called with the same context and basicData, so callers can use it directly.
 */
package hr.fenmera.adeopos.integration.payment.card;

import android.content.Context;
import android.widget.Toast;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.integration.payment.card.aphrodite.CardPaymentClientAphroditeImpl;
import hr.fenmera.adeopos.integration.payment.card.m2pay.CardPaymentClientBraberixHiLiteImpl;
import hr.fenmera.adeopos.integration.payment.card.mypossmart.CardPaymentClientMyPosSmartImpl;
import hr.fenmera.adeopos.integration.payment.card.nexi.CardPaymentClientNexiSmartPOSImpl;
import hr.fenmera.adeopos.integration.payment.card.payten.CardPaymentClientPaytenImpl;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.CardPaymentClientSevenPayImpl;
import hr.fenmera.adeopos.integration.payment.card.teya.CardPaymentClientTeyaImpl;
import hr.fenmera.adeopos.integration.payment.card.unibridge.CardPaymentClientUnibridgeImpl;
import hr.fenmera.adeopos.integration.payment.card.zenrivel.CardPaymentClientZenrivelImpl;
import hr.fenmera.adeopos.integration.payment.card.viva.CardPaymentClientVivaImpl;
import hr.fenmera.adeopos.integration.payment.card.wordline.CardPaymentClientWorldlineImpl;
import hr.fenmera.adeopos.integration.payment.card.xpos.CardPaymentClientXPosImpl;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.StringUtils;

public class CardPaymentClientFactory {

    /**
     * Log tag used when client construction or initialization fails.
     */
    public static final String TAG = "CardPaymentClientFactory";

    /**
     * The result is either a fully initialized client or null, so every caller has to handle null.
     * basicData is read immediately and must not be null.
     */
    public static ICardPaymentClient getPaymentClient(Context context, BasicData basicData) {
        // The enabled check runs first, so a disabled integration returns null without reading the
        // device type, constructing anything or showing a toast.
        if (!basicData.isPosPaymentIntegrationForDeviceEnabled()) {
            return null;
        }

        ICardPaymentClient posClient = null;
        String cardPaymentDeviceType = basicData.getCardPaymentDeviceType();

        try {
            if (StringUtils.isNotEmpty(cardPaymentDeviceType)) {
             // A String switch matches with equals, so device type names are exact and
             // case-sensitive. For example, "Printecxpos" selects the XPos client, but
             // "PrintecXpos" matches nothing and yields null.
             switch (cardPaymentDeviceType) {
                    case "Worldline": {
                        posClient = new CardPaymentClientWorldlineImpl();
                        break;
                    }
                    // "WorldlineSmartPOS" creates the same Worldline client as "Worldline". Either
                    // configured name gives identical behaviour.
                    case "WorldlineSmartPOS": {
                        posClient = new CardPaymentClientWorldlineImpl();
                        break;
                    }
                    case "Payten": {
                        posClient = new CardPaymentClientPaytenImpl();
                        break;
                    }
                    case "ZenrivelIntegrated": {
                        posClient = new CardPaymentClientZenrivelImpl();
                        break;
                    }
                    case "MyPosA920CardIntegrated": {
                        posClient = new CardPaymentClientMyPosSmartImpl();
                        break;
                    }
                    case "7Pay": {
                        posClient = new CardPaymentClientSevenPayImpl();
                        break;
                    }
                    case "Viva": {
                        posClient = new CardPaymentClientVivaImpl();
                        break;
                    }
                    case "Teya": {
                        posClient = new CardPaymentClientTeyaImpl();
                        break;
                    }
                    case "Unibridge": {
                        posClient = new CardPaymentClientUnibridgeImpl();
                        break;
                    }
                    case "NexiSmartPOS": {
                        posClient = new CardPaymentClientNexiSmartPOSImpl();
                        break;
                    }
                    case "BraberixHiLite": {
                        posClient = new CardPaymentClientBraberixHiLiteImpl();
                        break;
                    }
                    case "Printecxpos": {
                        posClient = new CardPaymentClientXPosImpl();
                        break;
                    }
                    case "Aphrodite": {
                        posClient = new CardPaymentClientAphroditeImpl();
                        break;
                    }
                    // An unrecognised type leaves posClient null. The method then returns null
                    // silently, with no log entry and no toast.
                    default:
                        break;
                }
            }

            if (posClient != null) {
                // init is the only setup this factory performs. Any exception it throws is handled
                // by the catch below, like an exception from a constructor.
                posClient.init(context, basicData);
            }

        } catch (Exception e) {
            LoggingUtil.e(TAG, "Error loading pos device plugin", e);
            Toast.makeText(context, R.string.msg_pos_device_initialization_failed, Toast.LENGTH_LONG).show();
            posClient = null;
        }

        return posClient;
    }

}
