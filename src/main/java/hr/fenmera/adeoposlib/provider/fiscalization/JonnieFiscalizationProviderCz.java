/*
 * Builds one EET sale message per receipt from the shop's basic data and the receipt, sends it
 * through the client with the signing credentials and turns the reply into a
 * FiscalizationResponse. The control codes must be computed with getSignatureCode and stored on
 * the receipt first, because fiscalize only copies them from there. All calls except
 * getCertificateValidTo lock on the provider, so one instance sends one message at a time.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import eu.zentadex.cz.client.ZentadexClient;
import eu.zentadex.cz.model.InvoiceResponse;
import eu.zentadex.utils.SignatureCredentials;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;

import java.security.PrivateKey;
import java.util.Date;

/**
 * Czech (EET) fiscalization provider: each sale is sent with its control codes (BKP kept as the
 * receipt's ZK, PKP as its full signature code); the fiscal id FIK is kept as the JIR. A
 * cancellation is a sale of the negative amounts.
 */
public class JonnieFiscalizationProviderCz extends JonnieFiscalizationProviderAbstract implements IFiscalizationProvider {

    private static final String TAG = JonnieFiscalizationProviderCz.class.getName();

    /**
     * The only thing isInitialized reports; the client and credentials are not checked.
     */
    private final boolean isCertValid;
    private final ZentadexClient client;
    private final SignatureCredentials signatureCredentials;
    private final BasicData basicData;
    /**
     * Only handed back by getCertificateValidTo; nothing here compares it with the current date.
     */
    private final Date certValidTo;

    public JonnieFiscalizationProviderCz(boolean isCertValid, ZentadexClient client, SignatureCredentials signatureCredentials,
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
        ZentadexClient.Sale sale = new ZentadexClient.Sale();
        sale.dic = basicData.getVatId();
        sale.premiseId = basicData.getOrgUnitCode();
        sale.registerId = basicData.getPosNumber();
        // The receipt's order number becomes the receipt number, the same value getSignatureCode
        // feeds into the control codes.
        sale.receiptNumber = String.valueOf(receipt.getReceiptOrder());
        sale.saleDateTime = receipt.getDateTime();
        sale.total = receipt.getTotal();
        for (ReceiptItem item : receipt.getReceiptItemList()) {
            // In the VAT system, an item with a VAT rate is summed under that rate as net and VAT;
            // every other item goes under rate 0.0 with its total and no VAT.
            boolean withVat = basicData.isInVatSystem() && item.getResourceVatTaxFull() != null;
            // Example: two 25% items with net 80 / VAT 20 and net 40 / VAT 10 leave vat[25.0] =
            // {120, 30}.
            double[] sum = sale.vat.computeIfAbsent(withVat ? item.getResourceVatTaxFull().getPercent() : 0.0, rate -> new double[2]);
            sum[0] += withVat ? item.getNetAmountWithDiscount() : item.getTotal();
            sum[1] += withVat ? item.getVatTax() : 0;
        }
        // BKP and PKP are taken from the receipt as stored, so they must come from
        // getSignatureCode for the same order number, date and total.
        sale.bkp = receipt.getZk();
        sale.pkp = receipt.getSigCodeFull();
        // When the provider is offline, the sale is flagged as a repeated submission rather than a
        // first one.
        sale.firstSubmission = !isProviderInOffLineMode;

        FiscalizationResponse response = new FiscalizationResponse();
        try {
            InvoiceResponse reply = client.send(sale, signatureCredentials);
            // An error flag or a reply without acknowledgement both count as failure; only an
            // acknowledged reply yields a FIK.
            if (reply.isError() || reply.getAcknowledgement() == null) {
                response.setSuccess(false);
                // Formats the service's error as "code: message"; with no error object the message
                // stays null.
                response.setServiceErrorMessage(reply.getError() != null ? reply.getError().getCode() + ": " + reply.getError().getMessage() : null);
            } else {
                response.setJir(reply.getAcknowledgement().getFik());
                response.setSuccess(true);
            }
        } catch (Exception ex) {
            // A thrown exception leaves no service error message on the response; the details only
            // go to the log with the sale attached.
            response.setSuccess(false);
            JonnieFiscalizationProviderHelper.logDetails(TAG, ex, sale);
        }
        return response;
    }

    @Override
    public synchronized FiscalizationResponse cancel(Receipt receipt, Receipt originalReceipt, boolean isProviderInOffLineMode) {
        // The original receipt is dropped, so nothing in the sent sale points at the receipt being
        // cancelled; the cancellation travels as an ordinary sale of its own amounts.
        return fiscalize(receipt, null, isProviderInOffLineMode);
    }

    @Override
    public synchronized SignatureCode getSignatureCode(Receipt receipt) throws Exception {
        // Uses the same VAT id, premise, register, order number, date and total as fiscalize, so
        // the codes match the sale that is sent later.
        String[] codes = ZentadexClient.controlCodes(signatureCredentials.getPrivateKey(), basicData.getVatId(), basicData.getOrgUnitCode(),
                basicData.getPosNumber(), String.valueOf(receipt.getReceiptOrder()), receipt.getDateTime(), receipt.getTotal());
        // The two codes go into SignatureCode in the order controlCodes returns them.
        return new SignatureCode(codes[0], codes[1]);
    }

    @Override
    public synchronized PrivateKey getPrivateKey() {
        return signatureCredentials.getPrivateKey();
    }

    @Override
    public Date getCertificateValidTo() {
        // Not synchronized: the field is final and set once in the constructor.
        return certValidTo;
    }
}
