/*
 * A subclass, so one object is both the Retrofit body and the carrier of the header value;
 * registerPaymentTx reads mppClientId back for the header.
 */
package hr.fenmera.adeopos.integration.payment.mobile.model;

import hr.fenmera.adeopos.integration.payment.mobile.mobilepaymentproxy.restful.model.MPPRegisterPaymentTxRequest;

/**
 * A payment registration as the app prepares it: the server's body plus the client id it is
 * sent with. The client id is transient, so neither the body nor the request JSON stored with the
 * payment carries it.
 */
public class MobilePaymentRegisterPaymentTxRequest extends MPPRegisterPaymentTxRequest {

    private transient String mppClientId;

    public String getMppClientId() {
        return mppClientId;
    }

    public void setMppClientId(String mppClientId) {
        this.mppClientId = mppClientId;
    }
}
