/*
 * Turns a receipt into one EFI invoice message (header from basic data, one line per receipt item,
 * a single payment entry) and registers it through EfiClient with the signing credentials; the
 * returned id becomes the response's JIR. Fiscalize and cancel share one builder and differ only
 * in whether the corrective fields are filled. The IIC and its signature must already be stored on
 * the receipt from getSignatureCode, because send only copies them. Subclasses supply just their
 * log tag and the transfer payment method, which also decides the CASH or NONCASH invoice type.
 * Every call except getCertificateValidTo is synchronized on the provider.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import eu.zentadex.intern.EfiClient;
import eu.zentadex.utils.SignatureCredentials;

import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;

import java.security.PrivateKey;
import java.util.Date;

/**
 * What the Albanian and the Montenegrin providers share (their services speak one message set): a
 * receipt is registered as an invoice with its issuer code IIC (kept as the receipt's ZK, the
 * signature behind it as its full signature code) and gets the fiscal id FIC (kept as its JIR); a
 * cancellation is a corrective invoice naming the IIC of the receipt it cancels; cash put in or
 * taken out of the drawer is registered as a cash deposit (FCDC).
 */
abstract class JonnieFiscalizationProviderEfi extends JonnieFiscalizationProviderAbstract implements IFiscalizationProvider {

    /**
     * Used only as the log tag when a call fails.
     */
    private final String tag;
    /**
     * The only thing isInitialized reports.
     */
    private final boolean isCertValid;
    private final EfiClient client;
    private final SignatureCredentials signatureCredentials;
    private final BasicData basicData;
    private final Date certValidTo;

    JonnieFiscalizationProviderEfi(String tag, boolean isCertValid, EfiClient client, SignatureCredentials signatureCredentials,
                                   BasicData basicData, Date certValidTo) {
        this.tag = tag;
        this.isCertValid = isCertValid;
        this.client = client;
        this.signatureCredentials = signatureCredentials;
        this.basicData = basicData;
        this.certValidTo = certValidTo;
    }

    /** The service's payment method for a bank transfer (tax service code T). */
    protected abstract String getTransferPayMethod();

    @Override
    public synchronized boolean isInitialized() {
        return isCertValid;
    }

    @Override
    public synchronized FiscalizationResponse fiscalize(Receipt receipt, Receipt originalReceipt, boolean isProviderInOffLineMode) {
        // The original receipt is ignored, so a regular invoice never carries a corrective
        // reference.
        return send(receipt, null, isProviderInOffLineMode);
    }

    @Override
    public synchronized FiscalizationResponse cancel(Receipt receipt, Receipt originalReceipt, boolean isProviderInOffLineMode) {
        // The receipt passed in is the cancelling document itself; the original only supplies the
        // corrective IIC and date.
        return send(receipt, originalReceipt, isProviderInOffLineMode);
    }

    private FiscalizationResponse send(Receipt receipt, Receipt corrected, boolean isProviderInOffLineMode) {
        EfiClient.Invoice invoice = new EfiClient.Invoice();
        String payMethod = getPayMethod(receipt.getPaymentType());
        // Example: tax code T maps to the transfer method and gives NONCASH; G maps to BANKNOTE
        // and a missing code to OTHER, both CASH.
        invoice.typeOfInv = payMethod.equals(getTransferPayMethod()) ? "NONCASH" : "CASH";
        invoice.issueDateTime = receipt.getDateTime();
        // Same order number that getSignatureCode puts into the IIC, so the two must agree.
        invoice.invOrdNum = receipt.getReceiptOrder();
        invoice.businUnitCode = basicData.getOrgUnitCode();
        invoice.tcrCode = basicData.getPosNumber();
        invoice.softCode = basicData.getSoftwareRsId();
        // Without a POS user no operator code is sent.
        invoice.operatorCode = receipt.getPosUser() != null ? receipt.getPosUser().getRsCode() : null;
        invoice.issuerInVat = basicData.isInVatSystem();
        invoice.sellerTin = basicData.getVatId();
        invoice.sellerName = basicData.getCompanyName();
        invoice.totPrice = receipt.getTotal();
        invoice.iic = receipt.getZk();
        invoice.iicSignature = receipt.getSigCodeFull();
        // Offline mode marks the invoice as delivered after the fact.
        invoice.subsequentDelivery = isProviderInOffLineMode;
        if (corrected != null) {
            // The cancelled receipt's stored IIC and issue time identify the invoice being
            // corrected.
            invoice.correctiveIicRef = corrected.getZk();
            invoice.correctiveIssueDateTime = corrected.getDateTime();
        }
        // One entry carries the whole total, e.g. a card receipt of 100 gives {"CARD": 100}; split
        // payments are not broken down.
        invoice.payMethods.put(payMethod, receipt.getTotal());
        for (ReceiptItem ri : receipt.getReceiptItemList()) {
            EfiClient.Item item = new EfiClient.Item();
            item.name = ri.getResourceName();
            item.code = ri.getResource() != null ? ri.getResource().getCode() : null;
            item.unit = ri.getResourceMeasurementUnit() != null ? ri.getResourceMeasurementUnit().getCode() : null;
            item.quantity = ri.getQty();
            // A missing resource price is sent as 0, as is a missing VAT rate below.
            item.unitPriceAfterVat = ri.getResourcePrice() != null ? ri.getResourcePrice() : 0;
            item.rebate = ri.getDiscountPercent();
            item.priceBeforeVat = ri.getNetAmountWithDiscount();
            item.vatRate = ri.getVatTaxPercent() != null ? ri.getVatTaxPercent() : 0;
            item.vatAmount = ri.getVatTax();
            item.priceAfterVat = ri.getTotal();
            invoice.items.add(item);
        }

        FiscalizationResponse response = new FiscalizationResponse();
        try {
            // Success only when registerInvoice returns; any exception leaves the response failed
            // without a service message, with the invoice logged.
            response.setJir(client.registerInvoice(invoice, signatureCredentials));
            response.setSuccess(true);
        } catch (Exception ex) {
            response.setSuccess(false);
            JonnieFiscalizationProviderHelper.logDetails(tag, ex, invoice);
        }
        return response;
    }

    /**
     * A withdrawal (Credit) is registered as WITHDRAW, anything else as money put in (INITIAL).
     */
    @Override
    public synchronized FiscalizationResponse fiscalizeFiscalPeriod(FiscalPeriodTransaction fiscalPeriodTransaction, boolean isProviderInOffLineMode) {
        // An operation text that is not a FiscalPeriodOperation constant makes valueOf throw
        // before the try, so it reaches the caller instead of becoming a failed response.
        FiscalPeriodOperation operation = FiscalPeriodOperation.valueOf(fiscalPeriodTransaction.getOperation());
        FiscalizationResponse response = new FiscalizationResponse();
        try {
            // The amount is sent without sign, e.g. a Credit of -50 goes out as WITHDRAW 50 and a
            // deposit of 50 as INITIAL 50.
            response.setJir(client.registerCashDeposit(fiscalPeriodTransaction.getDateTime(),
                    operation == FiscalPeriodOperation.Credit ? "WITHDRAW" : "INITIAL",
                    Math.abs(fiscalPeriodTransaction.getAmount()), basicData.getPosNumber(), basicData.getVatId(),
                    isProviderInOffLineMode, signatureCredentials));
            response.setSuccess(true);
        } catch (Exception ex) {
            response.setSuccess(false);
            JonnieFiscalizationProviderHelper.logDetails(tag, ex, fiscalPeriodTransaction);
        }
        return response;
    }

    /** Tax service codes G (cash) and K (card) as the service's methods, T as a transfer; a longer code is the method itself. */
    private String getPayMethod(PaymentType paymentType) {
        // A null payment type or null code falls through to the default branch as an empty code.
        String code = paymentType != null && paymentType.getRsCode() != null ? paymentType.getRsCode() : "";
        switch (code) {
            case "G":
                return "BANKNOTE";
            case "K":
                return "CARD";
            case "T":
                return getTransferPayMethod();
            default:
                // Example: "CHECK" is sent as given, while a single unknown letter such as "X" or
                // an empty code becomes OTHER.
                return code.length() > 1 ? code : "OTHER";
        }
    }

    @Override
    public synchronized SignatureCode getSignatureCode(Receipt receipt) throws Exception {
        // Fed the same VAT id, time, order number, unit, POS and software code as send, so the
        // stored IIC matches the registered invoice.
        String[] iic = EfiClient.iic(signatureCredentials.getPrivateKey(), basicData.getVatId(), receipt.getDateTime(), receipt.getReceiptOrder(),
                basicData.getOrgUnitCode(), basicData.getPosNumber(), basicData.getSoftwareRsId(), receipt.getTotal());
        return new SignatureCode(iic[0], iic[1]);
    }

    /** The check tool's AL/ME form: the IIC of a receipt from the fields typed in (no receipt number; the invoice number is the order number). */
    @Override
    public synchronized SignatureCode getSignatureCodeFoCheck(PrivateKey privateKey, String taxNumber, Date dateTime, String receiptNumber, String invoiceNumber,
                                                              String businessUnit, String cashRegister, String softwareNumber, double price) throws Exception {
        // A non-numeric invoice number makes parseInt throw NumberFormatException, which the
        // throws clause passes to the caller.
        String[] iic = EfiClient.iic(privateKey, taxNumber, dateTime, Integer.parseInt(invoiceNumber), businessUnit, cashRegister, softwareNumber, price);
        return new SignatureCode(iic[0], iic[1]);
    }

    @Override
    public synchronized PrivateKey getPrivateKey() {
        return signatureCredentials.getPrivateKey();
    }

    @Override
    public Date getCertificateValidTo() {
        // Not synchronized: the field is final.
        return certValidTo;
    }
}
