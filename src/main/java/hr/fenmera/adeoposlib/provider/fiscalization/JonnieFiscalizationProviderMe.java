/*
 * Supplies the Montenegrin transfer payment method to the shared EFI logic, with the class name as
 * log tag; everything else is inherited.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import eu.zentadex.me.client.ZentadexClient;
import eu.zentadex.utils.SignatureCredentials;

import hr.fenmera.adeoposlib.model.BasicData;

import java.util.Date;

/**
 * Montenegrin fiscalization provider (IKOF kept as the receipt's ZK, JIKR as its JIR); see
 * JonnieFiscalizationProviderEfi.
 */
public class JonnieFiscalizationProviderMe extends JonnieFiscalizationProviderEfi {

    public JonnieFiscalizationProviderMe(boolean isCertValid, ZentadexClient client, SignatureCredentials signatureCredentials,
                                         BasicData basicData, boolean isTest, Date certValidTo) {
        super(JonnieFiscalizationProviderMe.class.getName(), isCertValid, client, signatureCredentials, basicData, certValidTo);
    }

    @Override
    protected String getTransferPayMethod() {
        // A receipt whose payment type has tax code T is sent with ORDER, and because this equals
        // the transfer method the invoice is typed NONCASH.
        return "ORDER";
    }
}
