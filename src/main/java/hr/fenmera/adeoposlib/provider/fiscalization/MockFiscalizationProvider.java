/*
 * Answers every fiscalization call at once with a success made on the device, so the POS follows
 * its normal flow without any tax service. All plain registrations share registered(), which hands
 * out a new random JIR on every call. Signature codes all go through signatureCode().
 * getSignatureCode and the check variant feed it the same four values, so their results agree.
 * fiscalizeRs writes the Serbian invoice as a JSON tree and lets Gson map it onto InvoiceResult,
 * adding a reference object when the original carries stored Serbian data. The only state is the
 * basic data and the full-signature flag, both fixed at construction.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeoposlib.calculator.AllTaxesHolder;
import hr.fenmera.adeoposlib.calculator.TaxHolder;
import hr.fenmera.adeoposlib.calculator.TaxRecapitulationCalculatorFactory;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.ReceiptAdditionalData;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationCreateInvoiceResponseRs;
import hr.fenmera.adeoposlib.provider.fiscalization.rs.FiscalizationVerifyPinResponseRs;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.fd.rs.model.InvoiceResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Fiscalizes on this device, for when fiscalization is off or mocked (FiscalizationProviderFactory):
 * every call succeeds at once and gives the receipt what a tax service would, made locally. The
 * unique id (JIR) is a random UUID; the signature code is derived from the receipt's OIB, date,
 * number and total (SHA-256 of them as the full signature, its MD5 as the 32 digit code), so the
 * signature code check recomputes the same code from the same fields. A Serbian receipt gets an
 * invoice result (numbers from the receipt id, the company's data, taxes per label and rate).
 * With keepsFullSignature the full signature is stored with the code (SIG_CODE_FULL), as the
 * Albanian and Montenegrin services have it; otherwise only the code, as in Croatia.
 */
public class MockFiscalizationProvider extends JonnieFiscalizationProviderAbstract {

    /**
     * Used twice as the prefix of every invoice number this class builds.
     */
    private static final String MOCK_SDC_ID = "MOCK0000";

    /**
     * Supplies the OIB, org unit code and POS number for signature codes and the seller fields for
     * the Serbian invoice. It also selects the tax recapitulation calculator.
     */
    private final BasicData basicData;
    /**
     * When true, signatureCode returns the SHA-256 hex together with its MD5 code; when false, the
     * signature part is null.
     */
    private final boolean keepsFullSignature;

    /**
     * Neither argument is checked here; a null basicData shows up only when a signature code or a
     * Serbian invoice is requested.
     */
    public MockFiscalizationProvider(BasicData basicData, boolean keepsFullSignature) {
        this.basicData = basicData;
        this.keepsFullSignature = keepsFullSignature;
    }

    /**
     * There is nothing to set up, so this reports ready from the start.
     */
    @Override
    public boolean isInitialized() {
        return true;
    }

    /**
     * The receipt, its root and the flag are all ignored; the receipt is never sent or checked and
     * only gets a new JIR.
     */
    @Override
    public FiscalizationResponse<?> fiscalize(Receipt receipt, Receipt rootOrNull, boolean b) {
        return registered();
    }

    @Override
    public FiscalizationResponse<?> fiscalizeTip(Receipt receipt, Receipt tip, boolean b) {
        return registered();
    }

    /**
     * A cancel is answered like a registration, with a new JIR that has no link to the one the
     * receipt got before.
     */
    @Override
    public FiscalizationResponse<?> cancel(Receipt receipt, Receipt rootOrNull, boolean b) {
        return registered();
    }

    @Override
    public FiscalizationResponse<?> changeReceiptDataHr(Receipt receipt, PaymentType paymentType, Partner partner) {
        return registered();
    }

    /**
     * Location and fiscal period registrations succeed whether or not write is set.
     */
    @Override
    public FiscalizationResponse<?> fiscalizePosLocation(PosLocation posLocation, boolean write) {
        return registered();
    }

    @Override
    public FiscalizationResponse<?> fiscalizeFiscalPeriod(FiscalPeriodTransaction fiscalPeriodTransaction, boolean write) {
        return registered();
    }

    @Override
    public String checkConnection(String connectionUrl) {
        // Reports the connection as working without ever using connectionUrl.
        return Res.getString(R.string.tax_administration_connection_check_ok);
    }

    @Override
    public SignatureCode getSignatureCode(Receipt receipt) throws Exception {
        // Builds the order/premises/device number, e.g. order 15, premises POS1 and device 2 give
        // 15/POS1/2. The check variant must get this same string as businessSpaceCode to reproduce
        // the code.
        String receiptNumber = String.format("%s/%s/%s", receipt.getReceiptOrder(), basicData.getOrgUnitCode(), basicData.getPosNumber());
        // Signs the receipt's own total with the OIB from basic data.
        return signatureCode(basicData.getHrOib(), receipt.getDateTime(), receiptNumber, receipt.getTotal());
    }

    /**
     * The receipt number is businessSpaceCode (Croatian form "order/premises/device"); when it is
     * not given, the other number fields joined with "/".
     */
    @Override
    public SignatureCode getSignatureCodeFoCheck(PrivateKey privateKey, String taxNumber, Date issueDate, String businessSpaceCode,
                                                 String posCode, String invoiceNumber, String operatorCode, String z, double netTotal) throws Exception {
        String receiptNumber = businessSpaceCode;
        if (receiptNumber == null) {
            // Each part passes through StringUtils.getValue before the join, in the order posCode,
            // invoiceNumber, operatorCode.
            receiptNumber = StringUtils.getValue(posCode) + "/" + StringUtils.getValue(invoiceNumber) + "/" + StringUtils.getValue(operatorCode);
        }
        // netTotal takes the place of the receipt total, so the check matches only when the amount
        // is the same, to two decimals, as the one getSignatureCode signed.
        return signatureCode(taxNumber, issueDate, receiptNumber, netTotal);
    }

    @Override
    public FiscalizationCreateInvoiceResponseRs fiscalizeRs(Receipt receipt, Receipt original, IPaymentTypeManager paymentTypeManager,
                                                            ITaxManager taxManager) {
        // Dates in the JSON trees below are read with the same RS_SDC_DATE_TIME pattern they are
        // written in.
        Gson gson = new GsonBuilder().setDateFormat(DateTimeFormat.RS_SDC_DATE_TIME.getFormat()).create();

        JsonArray taxItems = new JsonArray();
        AllTaxesHolder taxes = TaxRecapitulationCalculatorFactory.getTaxRecapitulationCalculator(basicData)
                .getTaxRecapitulation(receipt, taxManager, basicData);
        // Adds one tax item per recapitulation entry. The key is split on "|", and its third part,
        // when present, becomes the rate; e.g. X|Y|20 gives rate 20.0, and a key with fewer parts
        // gives 0.
        for (Map.Entry<String, TaxHolder> tax : taxes.getTaxHolderMap().entrySet()) {
            String[] keyParts = tax.getKey().split("\\|");
            JsonObject taxItem = new JsonObject();
            taxItem.addProperty("label", tax.getValue().getTaxLabel());
            taxItem.addProperty("categoryName", "");
            taxItem.addProperty("rate", keyParts.length > 2 ? Double.parseDouble(keyParts[2]) : 0);
            // Tax amounts are made positive, so a refund's negative tax prints the same as a
            // sale's.
            taxItem.addProperty("amount", Math.abs(tax.getValue().getTaxAmount()));
            taxItems.add(taxItem);
        }

        JsonObject invoice = new JsonObject();
        // Receipt id 42 gives invoice number MOCK0000-MOCK0000-42 and counter 42/42, so these
        // numbers are unique exactly as far as receipt ids are.
        invoice.addProperty("invoiceNumber", String.format("%s-%s-%d", MOCK_SDC_ID, MOCK_SDC_ID, receipt.getId()));
        invoice.addProperty("invoiceCounter", String.format("%d/%d", receipt.getId(), receipt.getId()));
        // The SDC time is the moment of this call, not the receipt's own date and time.
        invoice.addProperty("sdcDateTime", new SimpleDateFormat(DateTimeFormat.RS_SDC_DATE_TIME.getFormat(), Locale.ROOT)
                .format(DateTimeUtil.getCurrentDateTime()));
        // Like the tax amounts, the total is positive even for a refund.
        invoice.addProperty("totalAmount", Math.abs(receipt.getTotal()));
        // The OIB from basic data is reused as the TIN.
        invoice.addProperty("tin", basicData.getHrOib());
        invoice.addProperty("businessName", basicData.getCompanyName());
        invoice.addProperty("locationName", basicData.getOrgUnitName());
        invoice.addProperty("address", basicData.getOrgUnitAddress());
        invoice.addProperty("district", basicData.getOrgUnitCity());
        invoice.add("taxItems", taxItems);

        // A refund or copy refers to the document it is made from, as the tax service reports it.
        ReceiptAdditionalData additionalData = null;
        // With no original, or with an original that has no stored InvoiceResult, additionalData
        // stays null.
        InvoiceResult originalResult = original != null ? original.getRsDataAsObject(InvoiceResult.class) : null;
        if (originalResult != null) {
            JsonObject reference = new JsonObject();
            reference.addProperty("referencedReceiptDocumentNumber", originalResult.getInvoiceNumber());
            reference.addProperty("referencedReceiptDocumentDatetime",
                    DateTimeUtil.getDate(originalResult.getSdcDateTime(), DateTimeFormat.RS_SDC_DATE_TIME));
            // Mapped through Gson, so the JSON names above must equal the field names of
            // ReceiptAdditionalData.
            additionalData = gson.fromJson(reference, ReceiptAdditionalData.class);
        }

        FiscalizationCreateInvoiceResponseRs response = new FiscalizationCreateInvoiceResponseRs();
        response.setReceipt(receipt);
        // Likewise, the property names of invoice must match the fields of InvoiceResult, or those
        // fields stay unset.
        response.setInvoiceResult(gson.fromJson(invoice, InvoiceResult.class));
        response.setReceiptAdditionalData(additionalData);
        // Always a success, and the receipt is handed back as it was given.
        response.setSuccess(true);
        return response;
    }

    @Override
    public FiscalizationVerifyPinResponseRs enterPinRs(String pin) {
        // Any PIN is accepted without being looked at.
        FiscalizationVerifyPinResponseRs response = new FiscalizationVerifyPinResponseRs();
        response.setSuccess(true);
        return response;
    }

    /**
     * The generic type lets one helper serve every FiscalizationResponse<?> return type. Each call
     * draws a new UUID, so two calls for the same receipt never give the same JIR.
     */
    private static <T> FiscalizationResponse<T> registered() {
        FiscalizationResponse<T> response = new FiscalizationResponse<>();
        response.setJir(UUID.randomUUID().toString());
        response.setSuccess(true);
        return response;
    }

    private SignatureCode signatureCode(String taxNumber, Date dateTime, String receiptNumber, double total) throws Exception {
        // Joins four values with no separator: the tax number, the time as dd.MM.yyyy HH:mm:ss,
        // the receipt number and the total to two decimals. Locale.ROOT keeps the dot whatever the
        // device locale, so 12.5 always becomes 12.50 and -3 becomes -3.00.
        String signed = StringUtils.getValue(taxNumber)
                + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ROOT).format(dateTime)
                + receiptNumber
                + String.format(Locale.ROOT, "%.2f", total);
        // The full signature is the 64-character lowercase hex of the SHA-256 digest of the UTF-8
        // text.
        String signature = hex(MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8)));
        // The code is the MD5 of that hex text, not of the raw digest, which gives 32 hex
        // characters.
        String zk = hex(MessageDigest.getInstance("MD5").digest(signature.getBytes(StandardCharsets.UTF_8)));
        return new SignatureCode(zk, keepsFullSignature ? signature : null);
    }

    /**
     * Writes two lowercase hex digits per byte, so 32 bytes give 64 characters; %02x prints a
     * negative byte as its unsigned value, e.g. -1 as ff.
     */
    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
