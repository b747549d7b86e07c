/*
 * Turns a POS receipt into signed fiscalization requests, sends them through the shared client and
 * reports the outcome, and also derives the signature code and a verification link for a receipt.
 * Each request builder copies header and numbering data from the receipt and basicData, groups
 * item taxes by rate or label, then fills totals, payment method and operator data. fiscalize,
 * fiscalizeTip and changeReceiptDataHr build one request each, send it with signatureCredentials
 * and turn any exception into an unsuccessful FiscalizationResponse. All fields are final and set
 * once in the constructor, and most public methods are synchronized, so those calls on one
 * instance run one at a time.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import eu.zentadex.hr.client.FiskalizacijaClient;
import eu.zentadex.hr.client.ZKGenerator;
import eu.zentadex.hr.model.BrojRacuna;
import eu.zentadex.hr.model.NacinPlacanja;
import eu.zentadex.hr.model.Naknada;
import eu.zentadex.hr.model.Naknade;
import eu.zentadex.hr.model.Napojnica;
import eu.zentadex.hr.model.OstaliPorezi;
import eu.zentadex.hr.model.OznakaSlijednosti;
import eu.zentadex.hr.model.Pdv;
import eu.zentadex.hr.model.Porez;
import eu.zentadex.hr.model.PorezNaPotrosnju;
import eu.zentadex.hr.model.PorezOstalo;
import eu.zentadex.hr.model.PromijeniPodatkeRacunaZahtjev;
import eu.zentadex.hr.model.Racun;
import eu.zentadex.hr.model.RacunNapojnica;
import eu.zentadex.hr.model.RacunNapojnicaZahtjev;
import eu.zentadex.hr.model.RacunPP;
import eu.zentadex.hr.model.RacunZahtjev;
import eu.zentadex.hr.model.Zaglavlje;
import eu.zentadex.utils.SignatureCredentials;
import eu.zentadex.utils.Util;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.security.PrivateKey;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Fiscalization provider that holds one configured client and one set of signing credentials; its
 * request-building methods take everything they need from the receipt and the fields.
 */
public class JonnieFiscalizationProviderHr extends JonnieFiscalizationProviderAbstract implements IFiscalizationProvider {

    private static final String TAG = JonnieFiscalizationProviderHr.class.getName();

    /**
     * Used instead of basicData's OIB in every request and signature code whenever isTest is true.
     */
    private static final String testOib = "12345678901";

    /**
     * Reported as-is by isInitialized; nothing here rechecks it against certValidTo.
     */
    private final boolean isCertValid;
    /**
     * Sends every request; the synchronized methods share this one instance under the object's
     * lock.
     */
    private final FiskalizacijaClient client;
    /**
     * Signs each outgoing request and supplies the private key for getSignatureCode and
     * getPrivateKey.
     */
    private final SignatureCredentials signatureCredentials;
    private final BasicData basicData;
    /**
     * Selects testOib over basicData's OIB in every builder and in getSignatureCode.
     */
    private final boolean isTest;
    /**
     * Returned unchanged by getCertificateValidTo.
     */
    private final Date certValidTo;

    public JonnieFiscalizationProviderHr(boolean isCertValid,
                                         FiskalizacijaClient client,
                                         SignatureCredentials signatureCredentials,
                                         BasicData basicData,
                                         boolean isTest,
                                         Date certValidTo) {
        this.isCertValid = isCertValid;
        this.client = client;
        this.signatureCredentials = signatureCredentials;
        this.basicData = basicData;
        this.isTest = isTest;
        this.certValidTo = certValidTo;
    }

    /**
     * Readiness depends only on the flag passed in at construction.
     */
    @Override
    public synchronized boolean isInitialized() {
        return isCertValid;
    }

    /**
     * Sends a receipt for fiscalization; originalReceipt is not read, and on success the JIR from
     * the reply goes into the response.
     */
    @Override
    public synchronized FiscalizationResponse fiscalize(Receipt receipt, Receipt originalReceipt, boolean isProviderInOffLineMode) {
        // Built outside the try, so an exception while reading the receipt (for example a null
        // item list or user) propagates to the caller instead of becoming an unsuccessful
        // response.
        RacunZahtjev soapRequest = prepareRacunZahtjev(receipt, isProviderInOffLineMode);
        FiscalizationResponse response = new FiscalizationResponse();
        try {
            // Success is set only after the call returns and the JIR is read; any exception from
            // the call or from reading the reply lands in the catch.
            response.setJir(client.racuni(soapRequest, signatureCredentials).getJir());
            response.setSuccess(true);
        } catch (Exception ex) {
            response.setSuccess(false);
            // The failed request is passed along so its contents can be logged with the exception.
            JonnieFiscalizationProviderHelper.logDetails(TAG, ex, soapRequest);
        }

        return response;
    }

    /**
     * Sends the receipt together with its tip; the response carries no JIR, only a success flag.
     */
    @Override
    public synchronized FiscalizationResponse fiscalizeTip(Receipt receipt, Receipt tip, boolean isProviderInOffLineMode) {
        RacunNapojnicaZahtjev soapRequest = prepareRacunNapojnicaZahtjev(receipt, tip, isProviderInOffLineMode);
        FiscalizationResponse response = new FiscalizationResponse();
        try {
            // Success requires the reply's message code to equal "p002", ignoring case; any other
            // code yields false, and a reply missing the message or code throws and ends in the
            // catch.
            response.setSuccess(client.racuniNapojnica(soapRequest, signatureCredentials).getPorukaOdgovora().getSifraPoruke().equalsIgnoreCase("p002"));
        } catch (Exception ex) {
            response.setSuccess(false);
            JonnieFiscalizationProviderHelper.logDetails(TAG, ex, soapRequest);
        }

        return response;
    }

    /**
     * Sends the cancelling receipt as an ordinary fiscalization request, so the result, including
     * the JIR, comes from fiscalize; originalReceipt is not passed on.
     */
    @Override
    public synchronized FiscalizationResponse cancel(Receipt receipt, Receipt originalReceipt, boolean isProviderInOffLineMode) {
        return fiscalize(receipt, null, isProviderInOffLineMode);
    }

    /**
     * Builds the signature code from the same OIB choice and receipt numbering that the request
     * builders use, so the value matches what prepareRacunZahtjev puts in the request.
     */
    @Override
    public synchronized SignatureCode getSignatureCode(Receipt receipt) throws Exception {
        final String oib = isTest ? testOib : basicData.getHrOib();
        // The total is rounded with the library's roundAmount before signing; the request builders
        // send receipt.getTotal() unrounded.
        final double roundedTotal = Util.roundAmount(receipt.getTotal());
        BrojRacuna brojRacuna = new BrojRacuna();
        brojRacuna.setBrOznRac(String.valueOf(receipt.getReceiptOrder()));
        brojRacuna.setOznPosPr(basicData.getOrgUnitCode());
        brojRacuna.setOznNapUr(basicData.getPosNumber());

        // Code is computed with the private key from signatureCredentials over OIB, receipt
        // date-time, the three-part number and the rounded total.
        final String ban = ZKGenerator.zastitniKod(signatureCredentials.getPrivateKey(), oib, receipt.getDateTime(), brojRacuna, roundedTotal);
        return new SignatureCode(ban);
    }


    /**
     * Computes a signature code from explicitly supplied values instead of a receipt; of the
     * string parameters only oib and cisDev reach the calculation.
     */
    @Override
    public synchronized SignatureCode getSignatureCodeFoCheck(PrivateKey privateKey, String oib, Date dateTime, String cisDev,
                                                              String optrCode, String optrPass, String kasFajlSign, String kasPrenosa, double totalValue) throws Exception {
        // cisDev becomes the whole receipt number through BrojRacuna's one-argument constructor,
        // and totalValue is used without rounding.
        return new SignatureCode(ZKGenerator.zastitniKod(privateKey, oib, dateTime, new BrojRacuna(cisDev), totalValue));
    }

    /**
     * Reports a changed payment type or partner for an already fiscalized receipt; unlike most
     * public methods here it is not synchronized.
     */
    @Override
    public FiscalizationResponse<?> changeReceiptDataHr(Receipt receipt, PaymentType changedPaymentType, Partner changedPartner) {

        // Built outside the try, so a failure while preparing the request propagates instead of
        // producing an unsuccessful response.
        PromijeniPodatkeRacunaZahtjev soapRequest = preparePromijeniPodatkeRacunaZahtjev(receipt, changedPaymentType, changedPartner);
        FiscalizationResponse<?> response = new FiscalizationResponse<>();
        try {
            // The reply is not inspected; success means only that the call returned without
            // throwing.
            client.promijeniPodatkeRacuna(soapRequest, signatureCredentials);
            response.setSuccess(true);
        } catch (Exception ex) {
            response.setSuccess(false);
            JonnieFiscalizationProviderHelper.logDetails(TAG, ex, soapRequest);
        }

        return response;
    }

    /**
     * Builds the request for a new receipt: header, numbering, per-rate tax groups, exempt and
     * reverse-charge amounts, total, payment method and the optional operator and recipient OIBs.
     */
    private RacunZahtjev prepareRacunZahtjev(Receipt receipt, boolean isProviderInOffLineMode) {
        RacunZahtjev closeRegisterData = new RacunZahtjev();
        // Each request gets a fresh random UUID in its header, so resending the same receipt
        // produces a different message id.
        closeRegisterData.setZaglavlje(new Zaglavlje(UUID.randomUUID()));

        // The Racun is created with the request object, which is what is returned at the end.
        Racun invoice = new Racun(closeRegisterData);
        invoice.setZastKod(receipt.getZk());
        invoice.setOib(basicData.getHrOib());
        // The test OIB overrides the one just set, so basicData's OIB never reaches a test
        // request.
        if (isTest) {
            invoice.setOib(testOib);
        }
        // The late-delivery flag is only set to true, never explicitly to false.
        if (isProviderInOffLineMode) {
            invoice.setNakDost(true);
        }
        invoice.setDatVrijeme(receipt.getDateTime());

        // The same sequence mark N is used in every builder.
        invoice.setOznSlijed(OznakaSlijednosti.N);
        BrojRacuna brojRacuna = new BrojRacuna();
        invoice.setBrRac(brojRacuna);
        // The receipt number is made of the receipt order, the org unit code and the POS number,
        // exactly as in getSignatureCode.
        brojRacuna.setBrOznRac(String.valueOf(receipt.getReceiptOrder()));
        brojRacuna.setOznPosPr(basicData.getOrgUnitCode());
        brojRacuna.setOznNapUr(basicData.getPosNumber());

        invoice.setUSustPdv(basicData.isInVatSystem());

        // A paper invoice number is attached only when the receipt carries a non-empty one.
        if (StringUtils.isNotEmpty(receipt.getPaperInvoiceNumber())) {
            invoice.setParagonBrRac(receipt.getPaperInvoiceNumber());
        }

        // One accumulator per tax kind: VAT and consumption tax keyed by percent, other taxes
        // keyed by percent plus label so equal rates with different labels stay separate.
        HashMap<Double, Porez> vatMap = new HashMap<>();
        HashMap<Double, Porez> consumptionTaxMap = new HashMap<>();
        HashMap<String, PorezOstalo> otherTaxMap = new HashMap<>();
        String reverseChargeItem = "";
        double totalExemptOfVatAmount = 0;

        // Items are summed into the groups; for example two items at 25% with net 10.00 and 4.00
        // and VAT 2.50 and 1.00 give one group with base 14.00 and amount 3.50.
        for (ReceiptItem receiptItem : receipt.getReceiptItemList()) {
            double posReceiptItemNetAmountWithDiscount = receiptItem.getNetAmountWithDiscount();
            // VAT is grouped only when the seller is in the VAT system and the item has a VAT
            // rate; otherwise the item may count as VAT-exempt below.
            if (basicData.isInVatSystem() && receiptItem.getResourceVatTaxFull() != null) {
                double vat = receiptItem.getResourceVatTaxFull().getPercent();
                double posReceiptItemVatTax = receiptItem.getVatTax();
                if (!vatMap.containsKey(vat)) {
                    vatMap.put(vat, new Porez(vat, posReceiptItemNetAmountWithDiscount, posReceiptItemVatTax));
                } else {
                    vatMap.get(vat).setOsnovica(vatMap.get(vat).getOsnovica() + posReceiptItemNetAmountWithDiscount);
                    vatMap.get(vat).setIznos(vatMap.get(vat).getIznos() +  posReceiptItemVatTax);
                }
            } else {
                // Exempt items add their full total, not their net amount, and only when the
                // seller is in the VAT system and the item has no VAT rate.
                if (basicData.isInVatSystem() && receiptItem.getIsResourceExemptOfVat()){
                    totalExemptOfVatAmount += receiptItem.getTotal();
                }
            }

            // Consumption tax is grouped independently of the VAT system flag, so it is sent for
            // any seller.
            if (receiptItem.getResourceConsumptionTaxFull() != null) {
                double tax = receiptItem.getResourceConsumptionTaxFull().getPercent();
                double posReceiptItemConsumptionTax = receiptItem.getConsumptionTax();
                if (!consumptionTaxMap.containsKey(tax)) {
                    consumptionTaxMap.put(tax, new Porez(tax, posReceiptItemNetAmountWithDiscount, posReceiptItemConsumptionTax));
                } else {
                    consumptionTaxMap.get(tax).setOsnovica(consumptionTaxMap.get(tax).getOsnovica() + posReceiptItemNetAmountWithDiscount);
                    consumptionTaxMap.get(tax).setIznos(consumptionTaxMap.get(tax).getIznos() + posReceiptItemConsumptionTax);
                }
            }

            if (receiptItem.getResourceOtherTaxFull() != null) {
                double tax = receiptItem.getResourceOtherTaxFull().getPercent();
                // Key example: percent 3.0 with label "X" gives "3.0X", with no label gives "3.0";
                // the label, possibly null, is also stored in the group.
                String key = receiptItem.getResourceOtherTaxFull().getLabel() != null
                        ? tax + receiptItem.getResourceOtherTaxFull().getLabel()
                        : String.valueOf(tax);
                double posReceiptItemOtherTax = receiptItem.getOtherTax();
                if (!otherTaxMap.containsKey(key)) {
                    PorezOstalo po = new PorezOstalo(receiptItem.getResourceOtherTaxFull().getLabel(), tax, posReceiptItemNetAmountWithDiscount);
                    po.setIznos(posReceiptItemOtherTax);
                    otherTaxMap.put(key, po);
                } else {
                    otherTaxMap.get(key).setOsnovica(otherTaxMap.get(key).getOsnovica() + posReceiptItemNetAmountWithDiscount);
                    otherTaxMap.get(key).setIznos(otherTaxMap.get(key).getIznos() + posReceiptItemOtherTax);
                }
            }

            // Only one reverse-charge label is kept; with several items the last one seen wins,
            // and with none the label keeps its initial value.
            if (receiptItem.getResourceReverseCharge() != null) {
                reverseChargeItem = receiptItem.getResourceReverseCharge().getLabel();
            }
        }

        // Groups are copied in HashMap order, which is unspecified, so the rates do not appear
        // sorted in the request.
        if (!vatMap.isEmpty()) {
            Pdv pdv = new Pdv();
            for (Porez porez : vatMap.values()) {
                pdv.getList().add(porez);
            }
            invoice.setPdv(pdv);
        }

        if (!consumptionTaxMap.isEmpty()) {
            PorezNaPotrosnju pnp = new PorezNaPotrosnju();
            for (Porez porez : consumptionTaxMap.values()) {
                pnp.getList().add(porez);
            }
            invoice.setPnp(pnp);
        }

        if (!otherTaxMap.isEmpty()) {
            OstaliPorezi ostaliPorezi = new OstaliPorezi();
            for (PorezOstalo porezOstalo : otherTaxMap.values()) {
                ostaliPorezi.getList().add(porezOstalo);
            }
            invoice.setOstaliPor(ostaliPorezi);
        }

        // A zero total, including exempt items whose totals cancel out, leaves the exempt amount
        // unset.
        if (totalExemptOfVatAmount != 0) {
            invoice.setIznosOslobPdv(totalExemptOfVatAmount);
        }

        // The reverse-charge amount comes from the receipt itself, not from the items; null or
        // zero omits the block.
        if (receipt.getReverseCharge() != null && receipt.getReverseCharge() != 0) {
            Naknade naknade = new Naknade();
            naknade.getList().add(new Naknada(reverseChargeItem, receipt.getReverseCharge()));
            invoice.setNaknade(naknade);
        }

        // The total is the receipt's unrounded total; getSignatureCode rounds it before signing.
        invoice.setIznosUkupno(receipt.getTotal());
        invoice.setNacinPlac(getNacinPlacanja(receipt.getPaymentType()));

        // getPosUser() must not be null here, since it is dereferenced before the emptiness check.
        if (StringUtils.isNotEmpty(receipt.getPosUser().getHrOib())) {
            invoice.setOibOper(receipt.getPosUser().getHrOib());
        }

        // The recipient OIB is sent only for a partner flagged as a Croatian company.
        if (receipt.getPartner() != null && receipt.getPartner().isCroatianCompany()) {
            invoice.setOibPrimateljaRacuna(receipt.getPartner().getIdentificationNumber());
        }

        return closeRegisterData;
    }

    /**
     * Builds the tip request with the same header, numbering and tax grouping as
     * prepareRacunZahtjev, adding the tip amount and payment method taken from the separate tip
     * receipt; no recipient OIB is set here.
     */
    private RacunNapojnicaZahtjev prepareRacunNapojnicaZahtjev(Receipt receipt, Receipt tip, boolean isProviderInOffLineMode) {
        RacunNapojnicaZahtjev tipSoapRequest = new RacunNapojnicaZahtjev();
        tipSoapRequest.setZaglavlje(new Zaglavlje(UUID.randomUUID()));

        RacunNapojnica racunNapojnica = new RacunNapojnica();
        racunNapojnica.setZastKod(receipt.getZk());
        racunNapojnica.setOib(basicData.getHrOib());
        if (isTest) {
            racunNapojnica.setOib(testOib);
        }
        if (isProviderInOffLineMode) {
            racunNapojnica.setNakDost(true);
        }
        racunNapojnica.setDatVrijeme(receipt.getDateTime());

        racunNapojnica.setOznSlijed(OznakaSlijednosti.N);
        BrojRacuna brojRacuna = new BrojRacuna();
        racunNapojnica.setBrRac(brojRacuna);
        brojRacuna.setBrOznRac(String.valueOf(receipt.getReceiptOrder()));
        brojRacuna.setOznPosPr(basicData.getOrgUnitCode());
        brojRacuna.setOznNapUr(basicData.getPosNumber());

        racunNapojnica.setUSustPdv(basicData.isInVatSystem());

        if (StringUtils.isNotEmpty(receipt.getPaperInvoiceNumber())) {
            racunNapojnica.setParagonBrRac(receipt.getPaperInvoiceNumber());
        }

        HashMap<Double, Porez> vatMap = new HashMap<>();
        HashMap<Double, Porez> consumptionTaxMap = new HashMap<>();
        HashMap<String, PorezOstalo> otherTaxMap = new HashMap<>();
        String reverseChargeItem = "";
        double totalExemptOfVatAmount = 0;

        // The tax grouping follows the same rules as in prepareRacunZahtjev: VAT only inside the
        // VAT system, exempt totals from items without a VAT rate, other taxes keyed by percent
        // plus label.
        for (ReceiptItem receiptItem : receipt.getReceiptItemList()) {
            double posReceiptItemNetAmountWithDiscount = receiptItem.getNetAmountWithDiscount();
            if (basicData.isInVatSystem() && receiptItem.getResourceVatTaxFull() != null) {
                double vat = receiptItem.getResourceVatTaxFull().getPercent();
                double posReceiptItemVatTax = receiptItem.getVatTax();
                if (!vatMap.containsKey(vat)) {
                    vatMap.put(vat, new Porez(vat, posReceiptItemNetAmountWithDiscount, posReceiptItemVatTax));
                } else {
                    vatMap.get(vat).setOsnovica(vatMap.get(vat).getOsnovica() + posReceiptItemNetAmountWithDiscount);
                    vatMap.get(vat).setIznos(vatMap.get(vat).getIznos() +  posReceiptItemVatTax);
                }
            } else {
                if (basicData.isInVatSystem() && receiptItem.getIsResourceExemptOfVat()){
                    totalExemptOfVatAmount += receiptItem.getTotal();
                }
            }

            if (receiptItem.getResourceConsumptionTaxFull() != null) {
                double tax = receiptItem.getResourceConsumptionTaxFull().getPercent();
                double posReceiptItemConsumptionTax = receiptItem.getConsumptionTax();
                if (!consumptionTaxMap.containsKey(tax)) {
                    consumptionTaxMap.put(tax, new Porez(tax, posReceiptItemNetAmountWithDiscount, posReceiptItemConsumptionTax));
                } else {
                    consumptionTaxMap.get(tax).setOsnovica(consumptionTaxMap.get(tax).getOsnovica() + posReceiptItemNetAmountWithDiscount);
                    consumptionTaxMap.get(tax).setIznos(consumptionTaxMap.get(tax).getIznos() + posReceiptItemConsumptionTax);
                }
            }

            if (receiptItem.getResourceOtherTaxFull() != null) {
                double tax = receiptItem.getResourceOtherTaxFull().getPercent();
                String key = receiptItem.getResourceOtherTaxFull().getLabel() != null
                        ? tax + receiptItem.getResourceOtherTaxFull().getLabel()
                        : String.valueOf(tax);
                double posReceiptItemOtherTax = receiptItem.getOtherTax();
                if (!otherTaxMap.containsKey(key)) {
                    PorezOstalo porezOstalo = new PorezOstalo(receiptItem.getResourceOtherTaxFull().getLabel(), tax, posReceiptItemNetAmountWithDiscount);
                    porezOstalo.setIznos(posReceiptItemOtherTax);
                    otherTaxMap.put(key, porezOstalo);
                } else {
                    otherTaxMap.get(key).setOsnovica(otherTaxMap.get(key).getOsnovica() + posReceiptItemNetAmountWithDiscount);
                    otherTaxMap.get(key).setIznos(otherTaxMap.get(key).getIznos() + posReceiptItemOtherTax);
                }
            }

            if (receiptItem.getResourceReverseCharge() != null) {
                reverseChargeItem = receiptItem.getResourceReverseCharge().getLabel();
            }
        }

        if (!vatMap.isEmpty()) {
            Pdv pdv = new Pdv();
            for (Porez porez : vatMap.values()) {
                pdv.getList().add(porez);
            }
            racunNapojnica.setPdv(pdv);
        }

        if (!consumptionTaxMap.isEmpty()) {
            PorezNaPotrosnju pnp = new PorezNaPotrosnju();
            for (Porez porez : consumptionTaxMap.values()) {
                pnp.getList().add(porez);
            }
            racunNapojnica.setPnp(pnp);
        }

        if (!otherTaxMap.isEmpty()) {
            OstaliPorezi ostaliPorezi = new OstaliPorezi();
            for (PorezOstalo porezOstalo : otherTaxMap.values()) {
                ostaliPorezi.getList().add(porezOstalo);
            }
            racunNapojnica.setOstaliPor(ostaliPorezi);
        }

        if (totalExemptOfVatAmount != 0) {
            racunNapojnica.setIznosOslobPdv(totalExemptOfVatAmount);
        }

        // As in the receipt request, the reverse-charge amount comes from the receipt and the
        // label from the last matching item.
        if (receipt.getReverseCharge() != null && receipt.getReverseCharge() != 0) {
            Naknade naknade = new Naknade();
            naknade.getList().add(new Naknada(reverseChargeItem, receipt.getReverseCharge()));
            racunNapojnica.setNaknade(naknade);
        }

        racunNapojnica.setIznosUkupno(receipt.getTotal());
        racunNapojnica.setNacinPlac(getNacinPlacanja(receipt.getPaymentType()));

        if (StringUtils.isNotEmpty(receipt.getPosUser().getHrOib())) {
            racunNapojnica.setOibOper(receipt.getPosUser().getHrOib());
        }

        //Tip data
        Napojnica napojnica = new Napojnica();
        // The tip amount is tip.getTotal(), and its payment method can differ from the receipt's
        // own payment method.
        napojnica.setIznos(tip.getTotal());
        napojnica.setNacinPlacanja(getNacinPlacanja(tip.getPaymentType()));
        racunNapojnica.setNapojnica(napojnica);

        // The tip invoice is attached to the request only after every field is filled.
        tipSoapRequest.setRacunNapojnica(racunNapojnica);

        return tipSoapRequest;
    }

    /**
     * Builds a change request for a fiscalized receipt, repeating the receipt's own data and
     * adding the new recipient OIB and payment method; no late-delivery flag is set here.
     */
    private PromijeniPodatkeRacunaZahtjev preparePromijeniPodatkeRacunaZahtjev(Receipt receipt, PaymentType changedPaymentType,
                                                                                Partner changedPartner) {
        PromijeniPodatkeRacunaZahtjev pprRequest = new PromijeniPodatkeRacunaZahtjev();
        pprRequest.setZaglavlje(new Zaglavlje(UUID.randomUUID()));

        // Carries the same header, numbering and tax groups as the receipt request so the change
        // can be matched to the original receipt.
        RacunPP invoice = new RacunPP();
        invoice.setZastKod(receipt.getZk());
        invoice.setOib(basicData.getHrOib());
        if (isTest) {
            invoice.setOib(testOib);
        }
        invoice.setDatVrijeme(receipt.getDateTime());

        invoice.setOznSlijed(OznakaSlijednosti.N);
        BrojRacuna brojRacuna = new BrojRacuna();
        invoice.setBrRac(brojRacuna);
        brojRacuna.setBrOznRac(String.valueOf(receipt.getReceiptOrder()));
        brojRacuna.setOznPosPr(basicData.getOrgUnitCode());
        brojRacuna.setOznNapUr(basicData.getPosNumber());

        invoice.setUSustPdv(basicData.isInVatSystem());

        if (StringUtils.isNotEmpty(receipt.getPaperInvoiceNumber())) {
            invoice.setParagonBrRac(receipt.getPaperInvoiceNumber());
        }

        HashMap<Double, Porez> vatMap = new HashMap<>();
        HashMap<Double, Porez> consumptionTaxMap = new HashMap<>();
        HashMap<String, PorezOstalo> otherTaxMap = new HashMap<>();
        String reverseChargeItem = "";
        double totalExemptOfVatAmount = 0;

        // Tax groups are rebuilt from the current receipt items with the same rules as in
        // prepareRacunZahtjev.
        for (ReceiptItem receiptItem : receipt.getReceiptItemList()) {
            double posReceiptItemNetAmountWithDiscount = receiptItem.getNetAmountWithDiscount();
            if (basicData.isInVatSystem() && receiptItem.getResourceVatTaxFull() != null) {
                double vat = receiptItem.getResourceVatTaxFull().getPercent();
                double posReceiptItemVatTax = receiptItem.getVatTax();
                if (!vatMap.containsKey(vat)) {
                    vatMap.put(vat, new Porez(vat, posReceiptItemNetAmountWithDiscount, posReceiptItemVatTax));
                } else {
                    vatMap.get(vat).setOsnovica(vatMap.get(vat).getOsnovica() + posReceiptItemNetAmountWithDiscount);
                    vatMap.get(vat).setIznos(vatMap.get(vat).getIznos() +  posReceiptItemVatTax);
                }
            } else {
                if (basicData.isInVatSystem() && receiptItem.getIsResourceExemptOfVat()){
                    totalExemptOfVatAmount += receiptItem.getTotal();
                }
            }

            if (receiptItem.getResourceConsumptionTaxFull() != null) {
                double tax = receiptItem.getResourceConsumptionTaxFull().getPercent();
                double posReceiptItemConsumptionTax = receiptItem.getConsumptionTax();
                if (!consumptionTaxMap.containsKey(tax)) {
                    consumptionTaxMap.put(tax, new Porez(tax, posReceiptItemNetAmountWithDiscount, posReceiptItemConsumptionTax));
                } else {
                    consumptionTaxMap.get(tax).setOsnovica(consumptionTaxMap.get(tax).getOsnovica() + posReceiptItemNetAmountWithDiscount);
                    consumptionTaxMap.get(tax).setIznos(consumptionTaxMap.get(tax).getIznos() + posReceiptItemConsumptionTax);
                }
            }

            if (receiptItem.getResourceOtherTaxFull() != null) {
                double tax = receiptItem.getResourceOtherTaxFull().getPercent();
                String key = receiptItem.getResourceOtherTaxFull().getLabel() != null
                        ? tax + receiptItem.getResourceOtherTaxFull().getLabel()
                        : String.valueOf(tax);
                double posReceiptItemOtherTax = receiptItem.getOtherTax();
                if (!otherTaxMap.containsKey(key)) {
                    PorezOstalo po = new PorezOstalo(receiptItem.getResourceOtherTaxFull().getLabel(), tax, posReceiptItemNetAmountWithDiscount);
                    po.setIznos(posReceiptItemOtherTax);
                    otherTaxMap.put(key, po);
                } else {
                    otherTaxMap.get(key).setOsnovica(otherTaxMap.get(key).getOsnovica() + posReceiptItemNetAmountWithDiscount);
                    otherTaxMap.get(key).setIznos(otherTaxMap.get(key).getIznos() + posReceiptItemOtherTax);
                }
            }

            if (receiptItem.getResourceReverseCharge() != null) {
                reverseChargeItem = receiptItem.getResourceReverseCharge().getLabel();
            }
        }

        if (!vatMap.isEmpty()) {
            Pdv pdv = new Pdv();
            for (Porez porez : vatMap.values()) {
                pdv.getList().add(porez);
            }
            invoice.setPdv(pdv);
        }

        if (!consumptionTaxMap.isEmpty()) {
            PorezNaPotrosnju pnp = new PorezNaPotrosnju();
            for (Porez porez : consumptionTaxMap.values()) {
                pnp.getList().add(porez);
            }
            invoice.setPnp(pnp);
        }

        if (!otherTaxMap.isEmpty()) {
            OstaliPorezi ostaliPorezi = new OstaliPorezi();
            for (PorezOstalo porezOstalo : otherTaxMap.values()) {
                ostaliPorezi.getList().add(porezOstalo);
            }
            invoice.setOstaliPor(ostaliPorezi);
        }

        if (totalExemptOfVatAmount != 0) {
            invoice.setIznosOslobPdv(totalExemptOfVatAmount);
        }

        if (receipt.getReverseCharge() != null && receipt.getReverseCharge() != 0) {
            Naknade naknade = new Naknade();
            naknade.getList().add(new Naknada(reverseChargeItem, receipt.getReverseCharge()));
            invoice.setNaknade(naknade);
        }

        invoice.setIznosUkupno(receipt.getTotal());
        invoice.setNacinPlac(getNacinPlacanja(receipt.getPaymentType()));

        if (StringUtils.isNotEmpty(receipt.getPosUser().getHrOib())) {
            invoice.setOibOper(receipt.getPosUser().getHrOib());
        }

        //add original partner's oib
        if (changedPartner == null &&
                receipt.getPartner() != null && receipt.getPartner().isCroatianCompany()) {
            // The original partner is sent only when the partner is not being changed; with a
            // changed partner only the changed OIB below is set.
            invoice.setOibPrimateljaRacuna(receipt.getPartner().getIdentificationNumber());
        }
        //add changed partner's oib, when it's changed
        if (changedPartner != null) {
            //changed
            invoice.setPromijenjeniOibPrimateljaRacuna(changedPartner.getIdentificationNumber());
        } else {
            //not changed
            invoice.setPromijenjeniOibPrimateljaRacuna("");
        }
        //add changed payment type, when it's changed
        if (changedPaymentType != null) {
            //changed
            invoice.setPromijenjeniNacinPlac(getNacinPlacanja(changedPaymentType));
        } else {
            //not changed
            invoice.setPromijenjeniNacinPlac(getNacinPlacanja(receipt.getPaymentType()));
        }

        // The changed payment method always gets a value: the new one when given, otherwise the
        // receipt's own, so getPaymentType() must not be null in either case.
        pprRequest.setRacunPP(invoice);
        return pprRequest;
    }

    /**
     * Maps the payment type's code to a payment method; paymentType and its code must be non-null,
     * since a switch on a null String throws NullPointerException.
     */
    private NacinPlacanja getNacinPlacanja(PaymentType paymentType) {

        // Codes are matched case-sensitively, so "g" falls to the default branch.
        switch (paymentType.getRsCode()) {
            case "G":
                return NacinPlacanja.G;
            case "K":
                return NacinPlacanja.K;
            case "T":
                return NacinPlacanja.T;
            // Any code other than G, K or T, including an empty one, is sent as O.
            default:
                return NacinPlacanja.O;
        }
    }

    /**
     * Exposes the same key used to sign requests and compute signature codes.
     */
    @Override
    public synchronized PrivateKey getPrivateKey() {
        return signatureCredentials.getPrivateKey();
    }

    /**
     * Builds a link for checking the receipt; the basicData parameter is not read, and the base
     * comes from a string resource.
     */
    @Override
    public synchronized String getVerifyInvoiceUrl(Receipt receipt, BasicData basicData) {
        String baseUrl = Res.getString(R.string.hr_verify_invoice_url);
        // The date is formatted with the application's system date-time pattern before being
        // placed in the query.
        String date = DateTimeUtil.getDate(receipt.getDateTime(), DateTimeFormat.SYSTEM_DATE_TIME);
        // Two decimals, then separators stripped: 12.5 becomes "12.50" and then "1250"; 0.5
        // becomes ".50" and then "50", because "#" prints no leading zero.
        String amount = new DecimalFormat("#.00").format(receipt.getTotal()).replaceAll("[,.]", "");

        // The path segment "rn" is appended directly to the base, so the resource value must end
        // where that segment can follow.
        String url = String.format("%srn?zki=%s&datv=%s&izn=%s", baseUrl, receipt.getZk(), date, amount);
        return url;
    }

    /**
     * Returns a localized ok or not-ok text; ok only when the service echoes back the same string,
     * ignoring case.
     */
    @Override
    public synchronized String checkConnection(String toCheck) {
        // Starts as not-ok, so every path that does not reach the match, including a thrown
        // exception, returns this text.
        String result = Res.getString(R.string.tax_administration_connection_check_not_ok);
        try {
            String echoReply = client.echo(toCheck);
            // toCheck is dereferenced here inside the try, so a null toCheck throws and is caught,
            // leaving the not-ok result.
            if (toCheck.equalsIgnoreCase(echoReply)) {
                result = Res.getString(R.string.tax_administration_connection_check_ok);
            }
        } catch (Exception ex) {
            // echo failed; result stays "not ok"
        }
        return result;
    }

    /**
     * Returns the date given at construction unchanged; not synchronized, since the field is
     * final.
     */
    @Override
    public Date getCertificateValidTo() {
        return certValidTo;
    }
}
