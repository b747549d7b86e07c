/*
 * Every check reads the basic data from the application again, so a settings change takes effect
 * on the next call. The device-specific checks all go through isOn, so each one also requires
 * payment integration to be enabled for the device.
 */
package hr.fenmera.adeopos.util;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.integration.payment.card.m2pay.BraberixHelper;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.Constants;

/**
 * Which card terminal integration is on: payment integration enabled for the POS and the
 * configured card payment device type (the names CardPaymentClientFactory builds clients for).
 * Before activation there are no settings yet (basic data is null) and every integration is off.
 */
public class IntegrationUtil {

    public static boolean isAnyCardIntegrationOn(AdeoPOSApplication application) {
        BasicData basicData = application.getBasicData();
        // This is true for any configured device type, even one that no check below recognises, as
        // long as integration is enabled.
        return basicData != null && basicData.isPosPaymentIntegrationForDeviceEnabled();
    }

    public static boolean isAphroditeIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_APHRODITE);
    }

    public static boolean isGalmeliaXPosIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_X_POS);
    }

    public static boolean isBraberixIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_HANDPOINTHILITE);
    }

    /** Both Worldline device types. */
    public static boolean isWorldlineIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_WORLDLINE) || isOn(application, Constants.CARD_PAYMENT_WORLDLINE_SMART_POS);
    }

    public static boolean isPaytenIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_PAYTEN);
    }

    public static boolean isZenrivelIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_UNIPOSINTEGRATED);
    }

    public static boolean isUnibridgeIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_UNIBRIGDE);
    }

    public static boolean isMyPosSmartIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_MYPOSA920CARDINTEGRATED);
    }

    public static boolean isTeyaIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_TEYA);
    }

    public static boolean isVivaIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_VIVA);
    }

    public static boolean isNexiSmartPOSIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_NEXI_SMART_POS);
    }

    public static boolean isSevenPayIntegrationOn(AdeoPOSApplication application) {
        return isOn(application, Constants.CARD_PAYMENT_SEVEN_PAY);
    }

    /** The Braberix terminal is reached over Bluetooth: connect to it when its client exists. */
    public static void handleBraberixConnection(AdeoPOSApplication application) {
        // Both conditions are needed: Braberix must be selected and a card payment client must
        // already exist on the application. Otherwise nothing happens.
        if (isBraberixIntegrationOn(application) && application.getCardPaymentClient() != null) {
            BraberixHelper.startConnectTask(application);
        }
    }

    private static boolean isOn(AdeoPOSApplication application, String cardPaymentDeviceType) {
        BasicData basicData = application.getBasicData();
        // Calling equals on the constant means a null configured type gives false. For example,
        // with integration enabled and type CARD_PAYMENT_TEYA, isTeyaIntegrationOn and
        // isAnyCardIntegrationOn are true and every other device check is false. With integration
        // disabled, every check is false whatever the type.
        return basicData != null && basicData.isPosPaymentIntegrationForDeviceEnabled()
                && cardPaymentDeviceType.equals(basicData.getCardPaymentDeviceType());
    }
}
