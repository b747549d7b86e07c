/*
 * Supplies the Albanian transfer payment method to the shared EFI logic, with the class name as
 * log tag; everything else is inherited.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import eu.zentadex.al.client.ZentadexClient;
import eu.zentadex.utils.SignatureCredentials;

import hr.fenmera.adeoposlib.model.BasicData;

import java.util.Date;

/**
 * Albanian fiscalization provider (NSLF kept as the receipt's ZK, NIVF as its JIR); see
 * JonnieFiscalizationProviderEfi.
 */
public class JonnieFiscalizationProviderAl extends JonnieFiscalizationProviderEfi {

    public JonnieFiscalizationProviderAl(boolean isCertValid, ZentadexClient client, SignatureCredentials signatureCredentials,
                                         BasicData basicData, boolean isTest, Date certValidTo) {
        super(JonnieFiscalizationProviderAl.class.getName(), isCertValid, client, signatureCredentials, basicData, certValidTo);
    }

    @Override
    protected String getTransferPayMethod() {
        // A receipt whose payment type has tax code T is sent with this method, and because it
        // equals the transfer method the invoice is typed NONCASH.
        return "ACCOUNT";
    }
}
