/*
 * Immutable result holder for the QR code task. The task fills it once through the constructor,
 * and readers then query it through three getters. All three fields are final and set only there,
 * so the values a reader sees never change afterwards.
 */
package hr.fenmera.adeopos.asynctask.model;

import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentGetRateResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRegisterPaymentTxResponse;

/**
 * What the QR code task hands back: the registered transaction (null when registering failed),
 * the exchange rate (null when none was asked for or it failed) and the transaction's external id.
 */
public class MobilePaymentGetQrCodeTaskModel {

    private final MobilePaymentRegisterPaymentTxResponse mobilePaymentRegisterPaymentTxResponse;
    private final MobilePaymentGetRateResponse mobilePaymentGetRateResponse;
    private final String externalId;

    /**
     * Stores the three values as given, with no null checks, so a null argument comes back
     * unchanged from its getter. Callers tell which step failed by testing each getter for null.
     */
    public MobilePaymentGetQrCodeTaskModel(MobilePaymentRegisterPaymentTxResponse mobilePaymentRegisterPaymentTxResponse,
                                           MobilePaymentGetRateResponse mobilePaymentGetRateResponse, String externalId) {
        this.mobilePaymentRegisterPaymentTxResponse = mobilePaymentRegisterPaymentTxResponse;
        this.mobilePaymentGetRateResponse = mobilePaymentGetRateResponse;
        this.externalId = externalId;
    }

    public MobilePaymentRegisterPaymentTxResponse getMobilePaymentRegisterPaymentTxResponse() {
        return mobilePaymentRegisterPaymentTxResponse;
    }

    public MobilePaymentGetRateResponse getMobilePaymentGetRateResponse() {
        return mobilePaymentGetRateResponse;
    }

    public String getExternalId() {
        return externalId;
    }
}
