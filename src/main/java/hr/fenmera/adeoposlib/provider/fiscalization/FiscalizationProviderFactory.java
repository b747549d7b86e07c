/*
 * Builds the fiscalization provider for the company's country from BasicData and Android
 * resources. One call to getFiscalizationProvider first decides whether a mock provider is enough.
 * For Slovenia, Croatia, Czech, Albania and Montenegro it then loads the company's signing key
 * store and a country CA trust store chosen by getCaBksFileId, builds that country's web-service
 * client with a test or production URL and the configured timeout, and wraps everything in a
 * provider along with the certificate's expiry. In those branches a failure is logged, posted as a
 * sticky startup notification, and answered with a disabled provider rather than an exception.
 * Serbia instead builds up to two SDC clients, each optional, and Slovakia needs only the
 * application object.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import android.content.Context;
import android.util.Pair;

import eu.zentadex.hr.client.FiskalizacijaClient;
import eu.zentadex.si.client.ZentadexClient;
import eu.zentadex.utils.SecurityParameters;
import eu.zentadex.utils.SignatureCredentials;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.exception.AdeoValidationException;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.fd.rs.ESDCClient;
import hr.fenmera.fd.rs.SDCBuilder;
import hr.fenmera.fd.rs.VSDCClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Holds only static members and keeps no state between calls, so each call reloads the key stores
 * and builds fresh clients.
 */
public class FiscalizationProviderFactory {

    /**
     * Log tag passed to every LoggingUtil.e call below.
     */
    public static final String TAG = "FiscalizationProviderFactory";

    /**
     * Picks one country branch from the BasicData flags, checked in order, so a record with
     * several country flags set takes the first match. With rsOnly true, a non-Serbian company
     * always gets the mock. Returns null when no country flag matches. For Slovakia it throws
     * ClassCastException when context is not the AdeoPOSApplication.
     */
    public static IFiscalizationProvider getFiscalizationProvider(
            BasicData basicData,
            Context context,
            boolean rsOnly) {

        // BouncyCastle serves the BKS stores opened below where the platform has none (a no-op where it has).
        Security.addProvider(new BouncyCastleProvider());
        // Password for every CA trust store resource opened below; one string serves all countries
        // and both environments.
        final String caCertPasswords = context.getString(R.string.ca_files_password);
        // Resource flag that selects test or production endpoints and CA files in every branch.
        final boolean isTestingEnv = context.getResources().getBoolean(R.bool.is_fiscalization_test);
        // Filled from getCertificateBase64. The Serbian branch Base64-decodes it as the client
        // identity; the others pass it to CertificateUtil.loadKeyStorePrivateKeyEntry with
        // signAliasPass.
        final String signAlias = basicData.getCertificateBase64();
        final String signAliasPass = basicData.getCertificatePassword();
        // Read only by the Serbian branch, where it must be non-empty for the VSDC client to be
        // built.
        final String signAliasPac = basicData.getCertificatePac();

        // Converts seconds to milliseconds and narrows the result to int, so 30 s gives 30000. The
        // one value serves as the connect, read and, for Serbia, write timeout. Above about
        // 2147483 seconds, intValue wraps the value.
        final Integer connectTimeoutMillis = Long.valueOf(TimeUnit.SECONDS.toMillis(basicData.getFiscalizationTimeoutInSeconds())).intValue();

        // The mock is chosen when the mock resource flag is on, when rsOnly is set for a
        // non-Serbian company, or when isRsRegistrationEnabled is false, whatever the country. For
        // example, a Croatian company with rsOnly true gets the mock even with a valid
        // certificate.
        if (context.getResources().getBoolean(R.bool.use_mock_fiscalization) ||
                (rsOnly && !basicData.isCompanyInSerbia()) || !basicData.isRsRegistrationEnabled()) {
            return new MockFiscalizationProvider(basicData, false);
        } else if (basicData.isCompanyInSlovenia()) {

            ZentadexClient zentadexClient = null;
            SignatureCredentials signatureCredentials = null;
            try {
                // Opens the company certificate with its password. The key store goes into
                // SecurityParameters; the private key entry feeds SignatureCredentials and the
                // expiry lookup.
                Pair<KeyStore, KeyStore.PrivateKeyEntry> keyStoreEntryPair =
                        CertificateUtil.loadKeyStorePrivateKeyEntry(context, signAlias, signAliasPass);

                int fileId = getCaBksFileId(isTestingEnv, basicData);

                // A wrong caCertPasswords or an unreadable resource throws here and ends in the
                // catch below.
                KeyStore trustStore = CertificateUtil.loadTrustStore(context.getResources().openRawResource(fileId), caCertPasswords);

                SecurityParameters securityParameters = new SecurityParameters(
                        keyStoreEntryPair.first,
                        signAliasPass,
                        trustStore
                );

                // Only the base URL differs between environments; the key material is the same.
                if (isTestingEnv) {
                    zentadexClient = new ZentadexClient(ZentadexClient.TEST_URL, securityParameters);
                } else {
                    zentadexClient = new ZentadexClient(ZentadexClient.PRODUCTION_URL, securityParameters);
                }
                signatureCredentials = new SignatureCredentials(keyStoreEntryPair.second);

                zentadexClient.setConnectTimeout(connectTimeoutMillis);
                zentadexClient.setReadTimeout(connectTimeoutMillis);

                // The expiry date is read but never compared with the current time in this branch.
                Date certNotAfter = ((X509Certificate)keyStoreEntryPair.second.getCertificate()).getNotAfter();
                // The first argument true marks the provider as enabled; the catch path passes
                // false instead.
                return new JonnieFiscalizationProviderSi(
                        true,
                        zentadexClient,
                        signatureCredentials,
                        basicData,
                        isTestingEnv,
                        certNotAfter);
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
                // Every failure still returns a provider, built with enabled set to false and a
                // null expiry. zentadexClient and signatureCredentials hold whatever was assigned
                // before the exception, so they can be null. The sticky notification tells the
                // user why the provider is disabled.
                JonnieFiscalizationProviderSi provider = new JonnieFiscalizationProviderSi(
                        false,
                        zentadexClient,
                        signatureCredentials,
                        basicData,
                        isTestingEnv,
                        null);
                // Posted after the disabled provider is created, with one message for every
                // exception, including a bad trust store resource.
                EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(
                        context.getString(R.string.msg_certificate_or_password_incorrect));
                return provider;
            }

        } else if (basicData.isCompanyInCroatia()) {

            // Declared before the try so the catch branches can pass along whatever was already
            // built; it stays null if the failure came first.
            FiskalizacijaClient fiskalizacijaClient = null;
            SignatureCredentials signatureCredentials = null;
            try {
                Pair<KeyStore, KeyStore.PrivateKeyEntry> keyStoreEntryPair =
                        CertificateUtil.loadKeyStorePrivateKeyEntry(context, signAlias, signAliasPass);

                int fileId =  getCaBksFileId(isTestingEnv, basicData);

                KeyStore trustStore = CertificateUtil.loadTrustStore(context.getResources().openRawResource(fileId), caCertPasswords);

                SecurityParameters securityParameters = new SecurityParameters(
                        keyStoreEntryPair.first,
                        signAliasPass,
                        trustStore,
                        false
                );

                if (isTestingEnv) {
                    fiskalizacijaClient = new FiskalizacijaClient(FiskalizacijaClient.TEST_URL, securityParameters);
                } else {
                    fiskalizacijaClient = new FiskalizacijaClient(FiskalizacijaClient.PRODUCTION_URL, securityParameters);
                }
                // The system property eu.zentadex.hr.url (a local stand-in of the service) replaces the URL above.
                if (System.getProperty("eu.zentadex.hr.url") != null) fiskalizacijaClient.setUrl(System.getProperty("eu.zentadex.hr.url"));
                fiskalizacijaClient.setConnectTimeout(connectTimeoutMillis);
                fiskalizacijaClient.setReadTimeout(connectTimeoutMillis);

                // Client and credentials are assigned before the validity check. When the
                // certificate has expired, the disabled provider still receives both, and only the
                // expiry is null.
                signatureCredentials = new SignatureCredentials(keyStoreEntryPair.second);

                // Trigger expired certificate exception when certificate is invalid
                ((X509Certificate)keyStoreEntryPair.second.getCertificate()).checkValidity();

                // Reached only after checkValidity has passed, so this date is not before the
                // current time.
                Date certNotAfter = ((X509Certificate)keyStoreEntryPair.second.getCertificate()).getNotAfter();
                return new JonnieFiscalizationProviderHr(true, fiskalizacijaClient, signatureCredentials, basicData, isTestingEnv, certNotAfter);
            } catch (CertificateExpiredException e) {
                LoggingUtil.e(TAG, e.getMessage(), e);
                JonnieFiscalizationProviderHr provider = new JonnieFiscalizationProviderHr(false, fiskalizacijaClient, signatureCredentials, basicData, isTestingEnv, null);
                EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(
                        context.getString(R.string.msg_certificate_expired));
                return provider;
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
                JonnieFiscalizationProviderHr provider = new JonnieFiscalizationProviderHr(false, fiskalizacijaClient, signatureCredentials, basicData, isTestingEnv, null);
                EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(
                        context.getString(R.string.msg_certificate_or_password_incorrect));
                return provider;
            }

        } else if (basicData.isCompanyInCzech()) {

            // Fully qualified because the imported Slovenian client class has the same simple
            // name.
            eu.zentadex.cz.client.ZentadexClient zentadexCzClient = null;
            SignatureCredentials signatureCredentials = null;
            try {
                Pair<KeyStore, KeyStore.PrivateKeyEntry> keyStoreEntryPair =
                        CertificateUtil.loadKeyStorePrivateKeyEntry(context, signAlias, signAliasPass);

                int fileId = getCaBksFileId(isTestingEnv, basicData);

                KeyStore trustStore = CertificateUtil.loadTrustStore(context.getResources().openRawResource(fileId), caCertPasswords);

                SecurityParameters securityParameters = new SecurityParameters(
                        keyStoreEntryPair.first,
                        signAliasPass,
                        trustStore
                );

                if (isTestingEnv) {
                    zentadexCzClient = new eu.zentadex.cz.client.ZentadexClient(eu.zentadex.cz.client.ZentadexClient.TEST_URL, securityParameters);
                } else {
                    zentadexCzClient = new eu.zentadex.cz.client.ZentadexClient(eu.zentadex.cz.client.ZentadexClient.PRODUCTION_URL, securityParameters);
                }
                signatureCredentials = new SignatureCredentials(keyStoreEntryPair.second);

                zentadexCzClient.setConnectTimeout(connectTimeoutMillis);
                zentadexCzClient.setReadTimeout(connectTimeoutMillis);

                // There is no validity check here, so the Czech branch has only the generic catch
                // and message.
                Date certNotAfter = ((X509Certificate)keyStoreEntryPair.second.getCertificate()).getNotAfter();
                return new JonnieFiscalizationProviderCz(true, zentadexCzClient, signatureCredentials, basicData, isTestingEnv, certNotAfter);
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
                JonnieFiscalizationProviderCz provider = new JonnieFiscalizationProviderCz(false, zentadexCzClient, signatureCredentials, basicData, isTestingEnv, null);
                EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(
                        context.getString(R.string.msg_certificate_or_password_incorrect));
                return provider;
            }

        } else if (basicData.isCompanyInAlbania()) {

            // Same simple name as the Slovenian client but a different package, hence the full
            // name.
            eu.zentadex.al.client.ZentadexClient zentadexClient = null;
            SignatureCredentials signatureCredentials = null;
            try {
                Pair<KeyStore, KeyStore.PrivateKeyEntry> keyStoreEntryPair =
                        CertificateUtil.loadKeyStorePrivateKeyEntry(context, signAlias, signAliasPass);

                int fileId = getCaBksFileId(isTestingEnv, basicData);

                KeyStore trustStore = CertificateUtil.loadTrustStore(context.getResources().openRawResource(fileId), caCertPasswords);

                SecurityParameters securityParameters = new SecurityParameters(
                        keyStoreEntryPair.first,
                        signAliasPass,
                        trustStore,
                        false
                );

                if (isTestingEnv) {
                    zentadexClient = new eu.zentadex.al.client.ZentadexClient(eu.zentadex.al.client.ZentadexClient.TEST_URL, securityParameters);
                } else {
                    zentadexClient = new eu.zentadex.al.client.ZentadexClient(eu.zentadex.al.client.ZentadexClient.PRODUCTION_URL, securityParameters);
                }
                zentadexClient.setConnectTimeout(connectTimeoutMillis);
                zentadexClient.setReadTimeout(connectTimeoutMillis);

                // Albania follows the Croatian order: client, timeouts, credentials, then
                // checkValidity. An expired certificate therefore still leaves a built client in
                // the disabled provider.
                signatureCredentials = new SignatureCredentials(keyStoreEntryPair.second);

                // Trigger expired certificate exception when certificate is invalid
                ((X509Certificate)keyStoreEntryPair.second.getCertificate()).checkValidity();

                Date certNotAfter = ((X509Certificate)keyStoreEntryPair.second.getCertificate()).getNotAfter();
                return new JonnieFiscalizationProviderAl(true, zentadexClient, signatureCredentials, basicData, isTestingEnv, certNotAfter);
            } catch (CertificateExpiredException e) {
                LoggingUtil.e(TAG, e.getMessage(), e);
                JonnieFiscalizationProviderAl provider = new JonnieFiscalizationProviderAl(false, zentadexClient, signatureCredentials, basicData, isTestingEnv, null);
                EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(
                        context.getString(R.string.msg_certificate_expired));
                return provider;
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
                JonnieFiscalizationProviderAl provider = new JonnieFiscalizationProviderAl(false, zentadexClient, signatureCredentials, basicData, isTestingEnv, null);
                EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(
                        context.getString(R.string.msg_certificate_or_password_incorrect));
                return provider;
            }

        } else if (basicData.isCompanyInMontenegro()) {

            // Montenegro repeats the Albanian sequence, but builds SecurityParameters with three
            // arguments, as Slovenia and Czech do.
            eu.zentadex.me.client.ZentadexClient zentadexMeClient = null;
            SignatureCredentials signatureCredentials = null;
            try {
                Pair<KeyStore, KeyStore.PrivateKeyEntry> keyStoreEntryPair =
                        CertificateUtil.loadKeyStorePrivateKeyEntry(context, signAlias, signAliasPass);

                int fileId = getCaBksFileId(isTestingEnv, basicData);

                KeyStore trustStore = CertificateUtil.loadTrustStore(context.getResources().openRawResource(fileId), caCertPasswords);

                SecurityParameters securityParameters = new SecurityParameters(
                        keyStoreEntryPair.first,
                        signAliasPass,
                        trustStore
                );

                if (isTestingEnv) {
                    zentadexMeClient = new eu.zentadex.me.client.ZentadexClient(eu.zentadex.me.client.ZentadexClient.TEST_URL, securityParameters);
                } else {
                    zentadexMeClient = new eu.zentadex.me.client.ZentadexClient(eu.zentadex.me.client.ZentadexClient.PRODUCTION_URL, securityParameters);
                }
                zentadexMeClient.setConnectTimeout(connectTimeoutMillis);
                zentadexMeClient.setReadTimeout(connectTimeoutMillis);

                signatureCredentials = new SignatureCredentials(keyStoreEntryPair.second);

                // Trigger expired certificate exception when certificate is invalid
                ((X509Certificate)keyStoreEntryPair.second.getCertificate()).checkValidity();

                Date certNotAfter = ((X509Certificate)keyStoreEntryPair.second.getCertificate()).getNotAfter();
                return new JonnieFiscalizationProviderMe(true, zentadexMeClient, signatureCredentials, basicData, isTestingEnv, certNotAfter);
            } catch (CertificateExpiredException e) {
                LoggingUtil.e(TAG, e.getMessage(), e);
                JonnieFiscalizationProviderMe provider = new JonnieFiscalizationProviderMe(false, zentadexMeClient, signatureCredentials, basicData, isTestingEnv, null);
                EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(
                        context.getString(R.string.msg_certificate_expired));
                return provider;
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
                JonnieFiscalizationProviderMe provider = new JonnieFiscalizationProviderMe(false, zentadexMeClient, signatureCredentials, basicData, isTestingEnv, null);
                EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(
                        context.getString(R.string.msg_certificate_or_password_incorrect));
                return provider;
            }

        } else if (basicData.isCompanyInSerbia()) {

            // Both clients start as null, and either may stay null; the provider receives whatever
            // was built.
            ESDCClient esdcClient = null;
            VSDCClient vsdcClient = null;
            // Set only after the certificate passes checkValidity; it stays null when there is no
            // certificate.
            Date certNotAfter = null;

            try {
                // The ESDC endpoint is optional. A blank URL skips it, and a build failure is only
                // logged, so the VSDC path can still run.
                if (StringUtils.isNotEmptyTrimed(basicData.getRsEsdcUrl())) {

                    try {
                        esdcClient = new SDCBuilder(basicData.getRsEsdcUrl())
                                .setConnectTimeout(connectTimeoutMillis)
                                .setReadTimeout(connectTimeoutMillis)
                                .setWriteTimeout(connectTimeoutMillis)
                                .setLogLevel(SDCBuilder.LogLevel.HEADERS)
                                .buildESDCClient();
                    } catch (Exception e) {
                        LoggingUtil.e(TAG, e.getMessage(), e);
                    }
                }

                // VSDC needs the certificate, password and PAC all non-empty per
                // StringUtils.isNotEmpty. If any one is missing, only ESDC can be available.
                if (StringUtils.isNotEmpty(signAlias) && StringUtils.isNotEmpty(signAliasPass) && StringUtils.isNotEmpty(signAliasPac)) {

                    try {
                        Pair<KeyStore, KeyStore.PrivateKeyEntry> keyStoreEntryPair =
                                CertificateUtil.loadKeyStorePrivateKeyEntry(context, signAlias, signAliasPass);

                        // Trigger expired certificate exception when certificate is invalid
                        ((X509Certificate)keyStoreEntryPair.second.getCertificate()).checkValidity();

                        // Taken before the VSDC client is built, so a later build failure still
                        // leaves the expiry set while vsdcClient stays null.
                        certNotAfter = ((X509Certificate)keyStoreEntryPair.second.getCertificate()).getNotAfter();

                        // SDCBuilder takes the identity as decoded bytes plus a password, not the
                        // KeyStore loaded above. In this branch that loaded store serves only the
                        // date checks.
                        InputStream certificateInputStream = new ByteArrayInputStream(
                                StringUtils.decodeBase64ToBinary(signAlias));

                        // Uses the same CA file scheme as the other countries, but here SDCBuilder
                        // opens the stream, and its type is declared as BKS below.
                        InputStream caFilesInputStream = context.getResources().openRawResource(getCaBksFileId(isTestingEnv, basicData));

                        String vsdcUrl;
                        // The VSDC URL comes from string resources, while the ESDC URL comes from
                        // BasicData.
                        if (isTestingEnv) {
                            vsdcUrl = context.getString(R.string.rs_vsdc_url_test);
                        } else {
                            vsdcUrl = context.getString(R.string.rs_vsdc_url_prod);
                        }
                        // The PAC is supplied only at build time, through buildVSDCClient.
                        vsdcClient = new SDCBuilder(vsdcUrl)
                                .setClientIdentityStream(certificateInputStream)
                                .setClientIdentityPassword(signAliasPass)
                                .setCaTrustStoreStream(caFilesInputStream)
                                .setCaTrustStorePassword(caCertPasswords)
                                .setCaTrustStoreType(SDCBuilder.TrustStoreType.BKS)
                                .setConnectTimeout(connectTimeoutMillis)
                                .setReadTimeout(connectTimeoutMillis)
                                .setWriteTimeout(connectTimeoutMillis)
                                .setLogLevel(SDCBuilder.LogLevel.HEADERS)
                                .buildVSDCClient(signAliasPac);

                    } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                        // Both date failures show the expired message here, unlike the other
                        // countries, where a not-yet-valid certificate gets the generic one.
                        // vsdcClient stays null.
                        LoggingUtil.e(TAG, e.getMessage(), e);
                        EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(
                                context.getString(R.string.msg_certificate_expired));
                    } catch (Exception e) {
                        // Any other VSDC failure is only logged; whether Serbia is usable then
                        // depends on the ESDC client alone.
                        LoggingUtil.e(TAG, e.getMessage(), e);
                    }
                }

                // When neither client was built, this throws to the outer catch, which posts the
                // not-initialized notification. For example, a blank ESDC URL and an empty PAC
                // leave both clients null and show that message.
                if (esdcClient == null && vsdcClient == null) {
                    throw new AdeoValidationException(R.string.msg_vsdc_and_esdc_not_initialized);
                }
            } catch (Exception e) {
                // Execution still continues to the return below, so the provider is created with
                // null clients.
                LoggingUtil.e(TAG, e);
                EventFireHelper.postUpdateStickyStartupNotificationObjectEvent(
                        context.getString(R.string.msg_vsdc_and_esdc_not_initialized));
            }

            // Returned on every Serbian path, so the provider may receive null for vsdcClient,
            // esdcClient or certNotAfter.
            return new JonnieFiscalizationProviderRs(
                    vsdcClient,
                    esdcClient,
                    basicData,
                    certNotAfter);

        } else if (basicData.isCompanyInSlovakia()) {

            // No certificate or trust store is loaded here; the provider gets only the context
            // cast to the application class and BasicData.
            return new JonnieFiscalizationProviderSk(
                    (AdeoPOSApplication) context,
                    basicData);

        } else if (basicData.isCompanyInAlbania()) {

            return new MockFiscalizationProvider(basicData, true);

        } else {
            // Reached when no country flag is set; the caller receives null, not a mock.
            return null;
        }
    }


    /**
     * Maps the first matching country flag to a raw BKS resource, using the production file by
     * default and the test file when isTestingEnv is set. If no flag matches, fileId stays null
     * and unboxing it for the int return throws NullPointerException. Every caller sits inside a
     * try, so that case ends as a logged failure.
     */
    private static int getCaBksFileId(boolean isTestingEnv, BasicData basicData ) {
        Integer fileId = null;
        if (basicData.isCompanyInSlovenia()) {
            fileId = R.raw.si_ca_prod;
            if (isTestingEnv) fileId = R.raw.si_ca_test;
        } else if (basicData.isCompanyInCroatia()) {
            fileId = R.raw.hr_ca_prod;
            if (isTestingEnv) fileId = R.raw.hr_ca_test;
        } else if (basicData.isCompanyInCzech()) {
            fileId = R.raw.cz_ca_prod;
            if (isTestingEnv) fileId = R.raw.cz_ca_test;
        } else if (basicData.isCompanyInAlbania()) {
            fileId = R.raw.al_ca_prod;
            if (isTestingEnv) fileId = R.raw.al_ca_test;
        } else if (basicData.isCompanyInMontenegro()) {
            fileId = R.raw.me_ca_prod;
            if (isTestingEnv) fileId = R.raw.me_ca_test;
        } else if (basicData.isCompanyInSerbia()) {
            fileId = R.raw.rs_ca_prod;
            if (isTestingEnv) fileId = R.raw.rs_ca_test;
        } else if (basicData.isCompanyInSlovakia()) {
            fileId = R.raw.sk_ca_test;
            if (isTestingEnv) fileId = R.raw.sk_ca_test;
        }
        return fileId;
    }

}
