/*
 * Builds one ZentadexClient.Invoice per receipt from basic data and receipt totals, sends it with
 * the signing credentials and maps success or exception onto a FiscalizationResponse. The ZOI must
 * already be stored on the receipt from getSignatureCode, because send only copies it. fiscalize
 * and cancel share send and differ only in whether the reference fields are filled. Every call
 * except getCertificateValidTo is synchronized on the provider.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import eu.zentadex.si.client.ZentadexClient;
import eu.zentadex.utils.SignatureCredentials;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;

import java.security.PrivateKey;
import java.util.Date;

/**
 * Slovenian fiscalization provider: each receipt (and each cancellation, with a reference to the
 * receipt it cancels) is registered with ZentadexClient, signed with the credentials it was given;
 * the service's unique invoice id (EOR) is kept as the receipt's JIR and the protected id (ZOI) as
 * its ZK.
 */
public class JonnieFiscalizationProviderSi extends JonnieFiscalizationProviderAbstract implements IFiscalizationProvider {

    private static final String TAG = JonnieFiscalizationProviderSi.class.getName();

    /**
     * The only thing isInitialized reports; the client and credentials are not checked.
     */
    private final boolean isCertValid;
    private final ZentadexClient client;
    private final SignatureCredentials signatureCredentials;
    private final BasicData basicData;
    private final Date certValidTo;

    public JonnieFiscalizationProviderSi(boolean isCertValid, ZentadexClient client, SignatureCredentials signatureCredentials,
                                         BasicData basicData, boolean isTest, Date certValidTo) {
        this.isCertValid = isCertValid;
        this.client = client;
        this.signatureCredentials = signatureCredentials;
        this.basicData = basicData;
        this.certValidTo = certValidTo;
    }

    @Override
    public synchronized boolean isInitialized() {
        return isCertValid;
    }

    @Override
    public synchronized FiscalizationResponse fiscalize(Receipt receipt, Receipt originalReceipt, boolean isProviderInOffLineMode) {
        // The original receipt is ignored, so a regular invoice never carries a reference.
        return send(receipt, null, isProviderInOffLineMode);
    }

    @Override
    public synchronized FiscalizationResponse cancel(Receipt receipt, Receipt originalReceipt, boolean isProviderInOffLineMode) {
        return send(receipt, originalReceipt, isProviderInOffLineMode);
    }

    private FiscalizationResponse send(Receipt receipt, Receipt reference, boolean isProviderInOffLineMode) {
        ZentadexClient.Invoice invoice = new ZentadexClient.Invoice();
        invoice.taxNumber = basicData.getVatId();
        invoice.issueDateTime = receipt.getDateTime();
        invoice.businessPremiseId = basicData.getOrgUnitCode();
        invoice.electronicDeviceId = basicData.getPosNumber();
        invoice.invoiceNumber = String.valueOf(receipt.getReceiptOrder());
        invoice.invoiceAmount = receipt.getTotal();
        // Invoice and payment amount are both the full receipt total; partial payment is never
        // expressed.
        invoice.paymentAmount = receipt.getTotal();
        // VAT per rate, as for the Croatian service; outside the VAT system nothing is listed
        for (ReceiptItem item : receipt.getReceiptItemList()) {
            // Example: two 22% items with net 100 / VAT 22 and net 50 / VAT 11 leave vat[22.0] =
            // {150, 33}.
            if (basicData.isInVatSystem() && item.getResourceVatTaxFull() != null) {
                double[] sum = invoice.vat.computeIfAbsent(item.getResourceVatTaxFull().getPercent(), rate -> new double[2]);
                sum[0] += item.getNetAmountWithDiscount();
                sum[1] += item.getVatTax();
            } else if (basicData.isInVatSystem() && Boolean.TRUE.equals(item.getIsResourceExemptOfVat())) {
                // Exempt items add their full total to the exempt amount; an item neither taxed
                // nor exempt adds nothing, and outside the VAT system no item adds anything.
                invoice.exemptVatTaxableAmount += item.getTotal();
            }
        }
        // The operator's tax number comes from the POS user's RS code; with no user none is sent.
        invoice.operatorTaxNumber = receipt.getPosUser() != null ? receipt.getPosUser().getRsCode() : null;
        invoice.protectedId = receipt.getZk();
        // Offline mode marks the invoice as submitted after the fact.
        invoice.subsequentSubmit = isProviderInOffLineMode;
        if (reference != null) {
            // The reference is built from the current premise and device with the referenced
            // receipt's order number, so it assumes the cancelled receipt was issued at this same
            // premise and device.
            invoice.referenceInvoice = new String[]{basicData.getOrgUnitCode(), basicData.getPosNumber(), String.valueOf(reference.getReceiptOrder())};
            invoice.referenceInvoiceIssueDateTime = reference.getDateTime();
        }

        FiscalizationResponse response = new FiscalizationResponse();
        try {
            // Success only when the client returns an id; any exception gives a failed response
            // without a service message, with the invoice logged.
            response.setJir(client.invoice(invoice, signatureCredentials));
            response.setSuccess(true);
        } catch (Exception ex) {
            response.setSuccess(false);
            JonnieFiscalizationProviderHelper.logDetails(TAG, ex, invoice);
        }
        return response;
    }

    @Override
    public synchronized SignatureCode getSignatureCode(Receipt receipt) throws Exception {
        // Only one code is made, from the same VAT id, time, order number, premise, device and
        // total that send uses, so it matches the invoice sent later.
        return new SignatureCode(ZentadexClient.protectedId(signatureCredentials.getPrivateKey(), basicData.getVatId(), receipt.getDateTime(),
                String.valueOf(receipt.getReceiptOrder()), basicData.getOrgUnitCode(), basicData.getPosNumber(), receipt.getTotal()));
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
