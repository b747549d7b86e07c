/*
 * Builds an SDC InvoiceRequest from a receipt, its items and payments and an optional earlier
 * receipt, sends it with whichever SDC client applies and wraps the InvoiceResult or the errors in
 * a FiscalizationCreateInvoiceResponseRs. Only fiscalizeRs and enterPinRs do work here; fiscalize
 * and cancel keep the base class's unsupported answer. Tax labels and payment types are resolved
 * at call time through the managers the caller passes in. Both operations are synchronized on the
 * provider, so one request reaches the SDC at a time.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.ReceiptAdditionalData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationCreateInvoiceResponseRs;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationVerifyPinResponseRs;
import hr.fenmera.adeoposlib.util.Constants;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.adeoposlib.util.ValidationUtil;
import hr.fenmera.fd.rs.ESDCClient;
import hr.fenmera.fd.rs.SDCClient;
import hr.fenmera.fd.rs.VSDCClient;
import hr.fenmera.fd.rs.exceptions.SDCException;
import hr.fenmera.fd.rs.model.InvoiceRequest;
import hr.fenmera.fd.rs.model.InvoiceResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Serbian fiscalization provider: every document (sale, refund, copy, proforma, training, advance)
 * goes to the SDC through fiscalizeRs, the E-SDC when it is preferred and set up, the V-SDC
 * otherwise. The E-SDC is unlocked with enterPinRs.
 */
public class JonnieFiscalizationProviderRs extends JonnieFiscalizationProviderAbstract implements IFiscalizationProvider {

    private static final String TAG = JonnieFiscalizationProviderRs.class.getName();

    /**
     * Either client may be null; the provider counts as initialized while at least one is present.
     */
    private final VSDCClient vsdcClient;
    private final ESDCClient esdcClient;
    private final BasicData basicData;
    private final Date certValidTo;

    public JonnieFiscalizationProviderRs(VSDCClient vsdcClient, ESDCClient esdcClient, BasicData basicData, Date certValidTo) {
        this.vsdcClient = vsdcClient;
        this.esdcClient = esdcClient;
        this.basicData = basicData;
        this.certValidTo = certValidTo;
    }

    @Override
    public synchronized boolean isInitialized() {
        return vsdcClient != null || esdcClient != null;
    }

    /**
     * A negative total is sent as a refund of the same document type, with positive amounts. The
     * referenced document (the refunded or copied one, or the proforma/advance an invoice follows)
     * is named by its SDC number and time, which are also returned for the receipt's print.
     */
    @Override
    public synchronized FiscalizationCreateInvoiceResponseRs fiscalizeRs(Receipt receipt, Receipt original, IPaymentTypeManager paymentTypeManager, ITaxManager taxManager) {
        // The receipt goes on the response before any check, so even the early failure below still
        // carries it back to the caller.
        FiscalizationCreateInvoiceResponseRs response = new FiscalizationCreateInvoiceResponseRs();
        response.setReceipt(receipt);
        // Example: with preferESDC set and an E-SDC present the E-SDC is used; with no V-SDC the
        // E-SDC is used whether or not it exists; otherwise the V-SDC.
        SDCClient client = (basicData.preferESDC() && esdcClient != null) || vsdcClient == null ? esdcClient : vsdcClient;
        if (client == null) {
            // Only reached when both clients are null; the response then has a user message and no
            // invoice result.
            response.setUserMessage(Res.getString(R.string.msg_vsdc_and_esdc_not_initialized));
            return response;
        }
        InvoiceRequest request = new InvoiceRequest();
        try {
            request.setDateAndTimeOfIssue(receipt.getDateTime());
            // The cashier is the POS user's POS code; without a user none is sent.
            request.setCashier(receipt.getPosUser() != null ? receipt.getPosUser().getPosCode() : null);
            Partner partner = receipt.getPartner();
            if (partner != null && StringUtils.isNotEmptyTrimed(partner.getIdentificationNumber())) {
                // Sent as "typeCode:number", e.g. type code "A" and number "123" give "A:123"; a
                // partner with a blank number sends no buyer id.
                request.setBuyerId(String.format("%s:%s", partner.getPartnerIdentificationType().getRsCode(), partner.getIdentificationNumber()));
            }
            if (StringUtils.isNotEmptyTrimed(receipt.getPartnerNote())) {
                // A non-blank partner note goes to the SDC as the buyer's cost center.
                request.setBuyerCostCenterId(receipt.getPartnerNote());
            }
            request.setInvoiceType(getInvoiceType(receipt));
            // A total of exactly zero counts as a sale.
            request.setTransactionType(receipt.getTotal() < 0 ? InvoiceRequest.TransactionType.Refund : InvoiceRequest.TransactionType.Sale);

            // The earlier receipt's stored SDC result supplies the reference; an original with no
            // stored result sends none and adds no print data.
            InvoiceResult originalResult = original != null ? original.getRsDataAsObject(InvoiceResult.class) : null;
            if (originalResult != null) {
                request.setReferentDocumentNumber(originalResult.getInvoiceNumber());
                request.setReferentDocumentDT(originalResult.getSdcDateTime());
                ReceiptAdditionalData additionalData = new ReceiptAdditionalData();
                additionalData.setReferencedReceiptDocumentNumber(originalResult.getInvoiceNumber());
                // The SDC time is converted with DateTimeUtil using the print format before going
                // on the receipt's print data.
                additionalData.setReferencedReceiptDocumentDatetime(DateTimeUtil.getDate(originalResult.getSdcDateTime(), DateTimeFormat.RS_SDC_DATE_TIME_PRINT));
                response.setReceiptAdditionalData(additionalData);
            }

            for (ReceiptItem item : receipt.getReceiptItemList()) {
                List<String> labels = new ArrayList<>();
                // Each tax's RS code becomes a label; taxes without one are skipped, so an item
                // may go out with no labels.
                for (Tax tax : taxManager.getByIntegrationIdsCombined(item.getTaxes())) {
                    if (StringUtils.isNotEmpty(tax.getRsCode())) {
                        labels.add(tax.getRsCode());
                    }
                }
                String barcode = item.getResource() != null ? item.getResource().getBarcode() : null;
                // A barcode failing the GTIN check is sent as null; the quantity is unsigned and
                // rounded to 3 decimals, e.g. -1.23456 to 1.235, and the total is rounded to 2
                // decimals, then made positive.
                request.getItems().add(new InvoiceRequest.Item(
                        ValidationUtil.validGTIN(barcode) ? barcode : null,
                        item.getResourceName(),
                        NumberUtil.round(Math.abs(item.getQty()), 3),
                        item.getRsUnitPrice(),
                        labels,
                        Math.abs(NumberUtil.round2(item.getTotal()))));
            }

            // one payment line per SDC payment type
            Map<InvoiceRequest.PaymentType, Double> payments = new EnumMap<>(InvoiceRequest.PaymentType.class);
            // Amounts are summed without sign per SDC type, e.g. a cash payment of -30 and one of
            // 20 give one Cash line of 50; the EnumMap emits lines in enum order.
            for (Payment payment : receipt.getPaymentList()) {
                InvoiceRequest.PaymentType type = getPaymentType(paymentTypeManager.getPaymentType(payment.getPaymentIntegrationId()));
                payments.merge(type, Math.abs(payment.getAmount()), Double::sum);
            }
            for (Map.Entry<InvoiceRequest.PaymentType, Double> payment : payments.entrySet()) {
                // Rounding to 2 decimals happens after summing, so the parts are added unrounded.
                request.getPayment().add(new InvoiceRequest.Payment(NumberUtil.round2(payment.getValue()), payment.getKey()));
            }

            response.setInvoiceResult(client.createInvoice(request));
            // Success is set only after createInvoice returns a result.
            response.setSuccess(true);
        } catch (SDCException e) {
            // SDC errors are caught first so their structured details reach the response; any
            // other exception only leaves its message for the user.
            response.setErrors(e);
            JonnieFiscalizationProviderHelper.logDetails(TAG, e, request);
        } catch (Exception e) {
            response.setUserMessage(e.getMessage());
            JonnieFiscalizationProviderHelper.logDetails(TAG, e, request);
        }
        return response;
    }

    /**
     * Unlocks the E-SDC's smart card; without an E-SDC there is nothing to unlock.
     */
    @Override
    public synchronized FiscalizationVerifyPinResponseRs enterPinRs(String pin) {
        FiscalizationVerifyPinResponseRs response = new FiscalizationVerifyPinResponseRs();
        // Without an E-SDC the V-SDC has no PIN, so the call fails with the not-initialized
        // message.
        if (esdcClient == null) {
            response.setUserMessage(Res.getString(R.string.msg_vsdc_and_esdc_not_initialized));
            return response;
        }
        try {
            String code = esdcClient.verifyPin(pin);
            // Success only for the exact OK code; any other returned code goes into the error
            // list.
            response.setSuccess(Constants.RESPONSE_CODE_PIN_OK.equals(code));
            if (!response.isSuccess()) {
                response.getErrorCodeList().add(code);
            }
        } catch (SDCException e) {
            response.setErrors(e);
            // No request object exists here, so the log carries "null" as its request.
            JonnieFiscalizationProviderHelper.logDetails(TAG, e, null);
        }
        return response;
    }

    private static InvoiceRequest.InvoiceType getInvoiceType(Receipt receipt) {
        switch (receipt.getDocumentTypeEnum()) {
            case PROFORMA:
                return InvoiceRequest.InvoiceType.Proforma;
            case COPY:
                return InvoiceRequest.InvoiceType.Copy;
            case TRAINING:
                return InvoiceRequest.InvoiceType.Training;
            case ADVANCE:
                return InvoiceRequest.InvoiceType.Advance;
            default:
                // Every other document type, ordinary sales included, goes out as Normal.
                return InvoiceRequest.InvoiceType.Normal;
        }
    }

    /**
     * The payment type's tax service code: the SDC's number (0 other ... 6 mobile money) or name, or
     * the letters G (cash), K (card) and T (transfer); anything else is Other.
     */
    private static InvoiceRequest.PaymentType getPaymentType(hr.fenmera.adeoposlib.dao.generated.PaymentType paymentType) {
        String code = paymentType != null ? StringUtils.getValue(paymentType.getRsCode()).trim() : "";
        // A single digit picks the payment type by its position in the enum.
        if (code.matches("[0-6]")) {
            return InvoiceRequest.PaymentType.values()[Integer.parseInt(code)];
        }
        // Next a type name matches regardless of case, e.g. "card" or "CARD".
        for (InvoiceRequest.PaymentType type : InvoiceRequest.PaymentType.values()) {
            if (type.name().equalsIgnoreCase(code)) {
                return type;
            }
        }
        // Last come the letter codes; anything unmatched, including an empty or missing code, is
        // Other.
        switch (code) {
            case "G":
                return InvoiceRequest.PaymentType.Cash;
            case "K":
                return InvoiceRequest.PaymentType.Card;
            case "T":
                return InvoiceRequest.PaymentType.WireTransfer;
            default:
                return InvoiceRequest.PaymentType.Other;
        }
    }

    @Override
    public Date getCertificateValidTo() {
        // Not synchronized: the field is final.
        return certValidTo;
    }
}
