/*
 * Declares what a fiscalization provider must offer: reporting receipts, tips and cancellations,
 * changing payment data on a receipt, registering POS locations and fiscal periods, and checking a
 * connection URL. It also exposes the signing material, meaning the private key, the certificate
 * expiry date and signature codes, plus a verification URL for a receipt. A separate "Rs" pair of
 * methods returns typed responses and takes a PIN. Only signatures are declared here, so ordering
 * and null handling are set by each implementation.
 */
package hr.fenmera.adeoposlib.provider;

import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;
import hr.fenmera.adeoposlib.provider.fiscalization.SignatureCode;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationCreateInvoiceResponseRs;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationVerifyPinResponseRs;

import java.security.PrivateKey;
import java.util.Date;

public interface IFiscalizationProvider {

    /**
     * The response is wildcard-typed, so callers must know the concrete payload type of the
     * implementation they hold.
     */
    FiscalizationResponse<?> fiscalize(Receipt receipt, Receipt rootOrNull, boolean b);

    FiscalizationResponse<?> fiscalizeTip(Receipt receipt, Receipt rootOrNull, boolean b);

    FiscalizationResponse<?> cancel(Receipt receipt, Receipt rootOrNull, boolean b);

    FiscalizationResponse<?> changeReceiptDataHr(Receipt customer, PaymentType paymentType, Partner partner);

    String checkConnection(String connectionUrl);

    boolean isInitialized();

    FiscalizationResponse<?> fiscalizePosLocation(PosLocation posLocation, boolean write);

    FiscalizationResponse<?> fiscalizeFiscalPeriod(FiscalPeriodTransaction fiscalPeriodTransaction, boolean write);

    Date getCertificateValidTo();

    /**
     * Declared to throw any checked exception, so callers must handle failures from signing.
     */
    SignatureCode getSignatureCode(Receipt receipt) throws Exception;

    String getVerifyInvoiceUrl(Receipt receipt, BasicData basicData);

    PrivateKey getPrivateKey();

    /**
     * Unlike getSignatureCode, every signing input is passed explicitly, including the key,
     * instead of being read from a Receipt.
     */
    SignatureCode getSignatureCodeFoCheck(PrivateKey privateKey, String taxNumber, Date issueDate, String businessSpaceCode, String posCode, String invoiceNumber, String operatorCode, String z, double netTotal) throws Exception;

    /**
     * Returns a concrete response type rather than FiscalizationResponse, and receives the
     * payment-type and tax managers from the caller.
     */
    FiscalizationCreateInvoiceResponseRs fiscalizeRs(Receipt receipt, Receipt original, IPaymentTypeManager paymentTypeManager, ITaxManager taxManager);

    FiscalizationVerifyPinResponseRs enterPinRs(String pin);
}
