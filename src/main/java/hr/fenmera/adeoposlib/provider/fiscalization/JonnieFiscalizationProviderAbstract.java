/*
 * Gives every country provider a base that answers each IFiscalizationProvider operation as
 * unavailable, so a subclass overrides only what its tax service offers and inherits a defined
 * answer for the rest. The document-style operations all build their failure through one helper,
 * so callers get the same localized message whichever operation they tried. The class holds no
 * state and takes no locks; subclasses add their own fields, their own synchronization and the
 * isInitialized check, which is not implemented here.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationCreateInvoiceResponseRs;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationVerifyPinResponseRs;

import java.security.PrivateKey;
import java.util.Date;

/**
 * What a country's provider does for the operations its tax service does not have: document
 * calls answer with a failed response saying so, the connection check answers "not ok", signature
 * codes cannot be made (exception), and the rest give null. Each provider overrides what its
 * country offers.
 */
public abstract class JonnieFiscalizationProviderAbstract implements IFiscalizationProvider {

    @Override
    public FiscalizationResponse<?> fiscalize(Receipt receipt, Receipt rootOrNull, boolean b) {
        // Callers must test the response's success flag rather than wait for an exception; the
        // receipts and the flag are ignored.
        return notSupported();
    }

    @Override
    public FiscalizationResponse<?> fiscalizeTip(Receipt receipt, Receipt rootOrNull, boolean b) {
        return notSupported();
    }

    @Override
    public FiscalizationResponse<?> cancel(Receipt receipt, Receipt rootOrNull, boolean b) {
        // Cz, Efi and Si override this; Rs keeps this answer because its documents go through
        // fiscalizeRs instead.
        return notSupported();
    }

    @Override
    public FiscalizationResponse<?> changeReceiptDataHr(Receipt receipt, PaymentType paymentType, Partner partner) {
        // None of the providers in this document override it, so all of them answer unsupported
        // here.
        return notSupported();
    }

    @Override
    public String checkConnection(String connectionUrl) {
        // Ignores the URL and contacts no service, so every provider that does not override it
        // reports the connection as not ok.
        return Res.getString(R.string.tax_administration_connection_check_not_ok);
    }

    @Override
    public FiscalizationResponse<?> fiscalizePosLocation(PosLocation posLocation, boolean write) {
        // No provider in this document overrides it, so registering a POS location always yields
        // this failure.
        return notSupported();
    }

    @Override
    public FiscalizationResponse<?> fiscalizeFiscalPeriod(FiscalPeriodTransaction fiscalPeriodTransaction, boolean write) {
        // Only the Efi providers override it, registering drawer cash as deposits.
        return notSupported();
    }

    @Override
    public SignatureCode getSignatureCode(Receipt receipt) throws Exception {
        // Unlike the document calls this throws, so code that computes a receipt's ZK before
        // sending must catch UnsupportedOperationException for providers without signature codes,
        // such as Rs.
        throw new UnsupportedOperationException(Res.getString(R.string.msg_fiscalization_operation_not_supported));
    }

    @Override
    public String getVerifyInvoiceUrl(Receipt receipt, BasicData basicData) {
        // A null result means there is no verification link to print; no provider here overrides
        // it.
        return null;
    }

    @Override
    public PrivateKey getPrivateKey() {
        // Rs keeps this null; the signing providers return their credentials' key.
        return null;
    }

    @Override
    public SignatureCode getSignatureCodeFoCheck(PrivateKey privateKey, String taxNumber, Date issueDate, String businessSpaceCode,
                                                 String posCode, String invoiceNumber, String operatorCode, String z, double netTotal) throws Exception {
        // Only the Efi providers override this; the others throw here.
        throw new UnsupportedOperationException(Res.getString(R.string.msg_fiscalization_operation_not_supported));
    }

    @Override
    public FiscalizationCreateInvoiceResponseRs fiscalizeRs(Receipt receipt, Receipt original, IPaymentTypeManager paymentTypeManager,
                                                            ITaxManager taxManager) {
        // Returns null rather than a failed response, so callers must check for null on every
        // provider except Rs.
        return null;
    }

    @Override
    public FiscalizationVerifyPinResponseRs enterPinRs(String pin) {
        // Also null for every provider except Rs, which has the only PIN-unlocked device.
        return null;
    }

    @Override
    public Date getCertificateValidTo() {
        // Every concrete provider here overrides it with the date it was built with.
        return null;
    }

    /**
     * A failed response telling that the country's tax service has no such operation.
     */
    protected static <T> FiscalizationResponse<T> notSupported() {
        // Generic in T so the one helper fits any FiscalizationResponse return type; being
        // protected and static, subclasses can call it too.
        FiscalizationResponse<T> response = new FiscalizationResponse<>();
        response.setSuccess(false);
        response.setServiceErrorMessage(Res.getString(R.string.msg_fiscalization_operation_not_supported));
        // A fresh object is returned each time, so a caller may change it without affecting other
        // responses.
        return response;
    }
}
