/*
 * Turns POS receipts, sale locations and cash deposit or withdrawal transactions into eKasa
 * request objects, serializes each to JSON and sends it through SkFiscalRequestExecutor, then maps
 * the EKasaResponse into a FiscalizationResponse. fiscalize and cancel both go through
 * callFiscalize and differ only in which parameter slot receives the second receipt: that choice
 * decides whether items start as Returned or are matched one by one as Corrective. The receipt,
 * cancel and fiscal-period methods are synchronized on the instance, while location registration
 * is not. Only location registration catches exceptions; the other paths let them reach the
 * caller.
 */
package hr.fenmera.adeoposlib.provider.fiscalization;

import android.util.Log;

import com.google.gson.Gson;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.ReceiptAdditionalData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaFunction;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.EKasaResponse;
import hr.fenmera.adeoposlib.provider.fiscalization.sk.SkFiscalRequestExecutor;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.time.LocalDateTime;
import java.time.ZoneId;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.galmelia.ekasalib.model.ItemData;
import sk.galmelia.ekasalib.model.ItemType;
import sk.galmelia.ekasalib.model.SpecialRegulationType;
import sk.galmelia.ekasalib.model.req.GpsData;
import sk.galmelia.ekasalib.model.req.LocationRequestType;
import sk.galmelia.ekasalib.model.req.PaymentItem;
import sk.galmelia.ekasalib.model.req.PhysicalAddressData;
import sk.galmelia.ekasalib.model.req.ReceiptType;
import sk.galmelia.ekasalib.model.req.RegisterLocationReq;
import sk.galmelia.ekasalib.model.req.RegisterReceiptReq;
import sk.galmelia.ekasalib.model.resp.ErrorCode;
import sk.galmelia.ekasalib.model.resp.RegisterReceiptResp;

/**
 * Slovak implementation of IFiscalizationProvider; it holds no connection state of its own and
 * relies on the application object for sending and for lookups.
 */
public class JonnieFiscalizationProviderSk extends JonnieFiscalizationProviderAbstract implements IFiscalizationProvider {

    private static final String TAG = "JonnieFiscalizationPrSk";

    private final BasicData basicData;
    /**
     * Handed to SkFiscalRequestExecutor on every call and used by callFiscalize to read VAT status
     * and payment types.
     */
    private final AdeoPOSApplication app;

    public JonnieFiscalizationProviderSk(AdeoPOSApplication app, BasicData basicData) {
        this.basicData = basicData;
        this.app = app;
    }

    @Override
    public synchronized boolean isInitialized() {
        // No setup step exists, so the provider reports itself ready unconditionally.
        return true;
    }

    @Override
    public synchronized FiscalizationResponse<RegisterReceiptResp> fiscalize(Receipt receipt, Receipt refReceipt, boolean test) {
        // The second receipt goes into the item-comparison slot, so items found on it by
        // integration id become Corrective, while the header reference stays null and other items
        // default to Positive.
        return callFiscalize(app, receipt, null, refReceipt, test);
    }

    @Override
    public synchronized FiscalizationResponse<RegisterReceiptResp> cancel(Receipt cancelReceiptType, Receipt numberToCancel, boolean test) {
        // The receipt being cancelled goes into the header-reference slot, so every item starts as
        // Returned and carries that receipt's eKasa id.
        return callFiscalize(app, cancelReceiptType, numberToCancel, null, test);
    }

    @Override
    public FiscalizationResponse<Void> fiscalizePosLocation(PosLocation posLocation, boolean test) {
        FiscalizationResponse<Void> fiscalizationResponse = new FiscalizationResponse<>();
        String rawRequest = null;
        EKasaResponse response = null;
        try {
            RegisterLocationReq request;
            // The stored type is compared with LocationType ordinals; any value other than Address
            // or GPS, including an unknown one, falls through to OTHER with the free-text
            // description.
            if (posLocation.getLocationType() == LocationType.Address.ordinal()) {
                PhysicalAddressData physicalAddress = new PhysicalAddressData(
                    posLocation.getCity(), posLocation.getStreetName(), posLocation.getPostalCode(), posLocation.getBuildingNumber(), posLocation.getPropertyRegistrationNumber());
                request = new RegisterLocationReq(LocationRequestType.PHYSICAL_ADDRESS, null, physicalAddress, null, null);
            } else if (posLocation.getLocationType() == LocationType.GPS.ordinal()) {
                // Both coordinates are formatted with 6 as the decimal count and a dot separator
                // before being placed in the GPS request.
                GpsData gpsData = new GpsData(NumberUtil.formatAsDecimalWithDotSeparator(posLocation.getAxisX(), 6), NumberUtil.formatAsDecimalWithDotSeparator(posLocation.getAxisY(), 6));
                request = new RegisterLocationReq(LocationRequestType.GPS, gpsData, null, null, null);
            } else {
                request = new RegisterLocationReq(LocationRequestType.OTHER, null, null, posLocation.getOther(), null);
            }

            // rawRequest and response live outside the try so the catch block can log whatever was
            // built before the failure.
            rawRequest = request.toJsonString();
            response = SkFiscalRequestExecutor.send(app, EKasaFunction.REGISTER_LOCATION, rawRequest);

            // Three outcomes: success, no response at all, or a failure response whose full error
            // details become the message.
            if (response != null && response.isSuccess()) {
                fiscalizationResponse.setSuccess(true);
            } else if (response == null) {
                fiscalizationResponse.setSuccess(false);
                fiscalizationResponse.setServiceErrorMessage("NO RESPONSE FROM SERVER");
            } else {
                fiscalizationResponse.setSuccess(false);
                fiscalizationResponse.setServiceErrorMessage(response.getFullErrorDetails());
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            fiscalizationResponse.setSuccess(false);
            // When the exception came before any response existed, a synthetic response with the
            // TIMEOUT error code is built so the caller always gets error details; an existing
            // response is reused as is.
            if (response == null) {
                response = new EKasaResponse();
                response.setErrorCode(ErrorCode.TIMEOUT.name());
            }
            fiscalizationResponse.setServiceErrorMessage(response.getErrorDetails());
            // Only the exception path writes the request and response through logEkasaCall.
            JonnieFiscalizationProviderHelper.logEkasaCall(TAG, e, rawRequest, response);
        }

        return fiscalizationResponse;
    }

    @Override
    public synchronized FiscalizationResponse<RegisterReceiptResp> fiscalizeFiscalPeriod(FiscalPeriodTransaction fiscalPeriodTransaction, boolean b) {
        // valueOf throws for an unknown operation name and nothing here catches it; Credit maps to
        // CashWithdrawal and every other operation to CashDeposit.
        FiscalPeriodOperation operation = FiscalPeriodOperation.valueOf(fiscalPeriodTransaction.getOperation());
        ReceiptType receiptType = ReceiptType.CashDeposit;
        if (operation == FiscalPeriodOperation.Credit) {
            receiptType = ReceiptType.CashWithdrawal;
        }

        // A deposit or withdrawal carries no items, only one cash payment for the whole amount.
        List<ItemData> items = new ArrayList<>();
        List<PaymentItem> payments = new ArrayList<>();
        payments.add(new PaymentItem("Hotovosť", NumberUtil.formatSkNumber(fiscalPeriodTransaction.getAmount())));

        // The total is formatted to two decimals with a dot, while the payment amount above goes
        // through formatSkNumber.
        RegisterReceiptReq request = new RegisterReceiptReq(receiptType,
                NumberUtil.formatAsDecimalWithDotSeparator(fiscalPeriodTransaction.getAmount(), 2),
                false, items, payments, null, null, null, null, null, null,
                null, null, null);

        String rawRequest = request.toJsonString();

        // Unlike location registration, the send is not wrapped in a try block, so its exceptions
        // propagate to the caller.
        EKasaResponse response = SkFiscalRequestExecutor.send(app, EKasaFunction.REGISTER_RECEIPT, rawRequest);
        FiscalizationResponse<RegisterReceiptResp> fiscalizationResponse = new FiscalizationResponse<>();
        if (response != null) {
            if (response.isSuccess()) {
                fiscalizationResponse.setSuccess(true);
                // The OKP from the response is stored as the JIR; the cast relies on the payload
                // of a successful REGISTER_RECEIPT call being a RegisterReceiptResp.
                fiscalizationResponse.setJir(((RegisterReceiptResp) response.getResponse()).getOkp());
                fiscalizationResponse.setResponseData((RegisterReceiptResp) response.getResponse());
            } else {
                fiscalizationResponse.setSuccess(false);
                // The message is the bare error code, not the full error details.
                fiscalizationResponse.setServiceErrorMessage(response.getErrorCode());
            }
        } else {
            Log.e(TAG, "No response from server");
            fiscalizationResponse.setSuccess(false);
            fiscalizationResponse.setServiceErrorMessage("No response from server");
        }
        return fiscalizationResponse;
    }

    /**
     * refReceipt is a header-level reference that turns every item into Returned, and
     * refReceiptItems is a per-item reference matched by resource integration id; the public
     * callers fill at most one of the two.
     */
    private FiscalizationResponse<RegisterReceiptResp> callFiscalize(AdeoPOSApplication posApplication, Receipt receipt, Receipt refReceipt, Receipt refReceiptItems, boolean test) {
        String roundedReceiptTotal = NumberUtil.formatAsDecimalWithDotSeparator(receipt.getTotal(), 2);
        ReceiptType receiptType = getInvoiceType(receipt);

        boolean isPaperInvoice = false;
        Long paperInvoiceNumber = null;
        LocalDateTime paperInvoiceDate = null;

        // A paper invoice number must be numeric for Long.valueOf, and a paper invoice date must
        // be set whenever the number is; the date is converted through the system default time
        // zone.
        if (StringUtils.isNotEmptyTrimed(receipt.getPaperInvoiceNumber())) {
            isPaperInvoice = true;
            paperInvoiceNumber = Long.valueOf(receipt.getPaperInvoiceNumber());
            paperInvoiceDate = receipt.getPaperInvoiceDateTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        }

        String originalInvoiceType = null;

        // For an invoice payment, the referenced document number from the receipt's
        // additional-data JSON is sent in the originalInvoiceType slot.
        if (receiptType == ReceiptType.InvoicePayment) {
            ReceiptAdditionalData additionalData = new Gson().fromJson(receipt.getAdditionalData(), ReceiptAdditionalData.class);
            String referenceDocumentId = additionalData.getReferencedReceiptDocumentNumber();
            originalInvoiceType = referenceDocumentId;
        }

        ItemType referenceType = ItemType.Positive;
        String referenceDocOriginalId = null;

        // The eKasa receipt id is preferred as the reference; the OKP is used only when the id is
        // null or empty.
        if (refReceipt != null) {
            referenceType = ItemType.Returned;
            if (!StringUtils.isNullOrEmpty(refReceipt.getRsDataAsObject(RegisterReceiptResp.class).getReceiptId())) {
                referenceDocOriginalId = refReceipt.getRsDataAsObject(RegisterReceiptResp.class).getReceiptId();
            } else {
                referenceDocOriginalId = refReceipt.getRsDataAsObject(RegisterReceiptResp.class).getOkp();
            }
        }

        // Keyed by integration id; a repeated id overwrites the earlier quantity, but only whether
        // a key is present is checked below.
        Map<String, BigDecimal> receiptItemLookup = new HashMap<>();
        if (refReceiptItems != null) {
            for (ReceiptItem rii : refReceiptItems.getReceiptItemList()) {
                receiptItemLookup.put(rii.getResource().getIntegrationId(), BigDecimal.valueOf(rii.getQty()));
            }
        }

        List<ItemData> items = new ArrayList<>();

        // Invoice payments are sent with an empty item list, so only payments and the total
        // describe them.
        if (receiptType != ReceiptType.InvoicePayment) {
            items = new ArrayList<>();
            // item type and reference carry over to the next item unless reassigned
            ItemType itemType = referenceType;
            String refReceiptItemsUuid = referenceDocOriginalId;
            // Each receipt line produces one main item, plus a deposit line when it has a reverse
            // charge and a discount line when a discount applies.
            for (ReceiptItem ri : receipt.getReceiptItemList()) {
                if (refReceiptItems != null) {
                    BigDecimal refAmount = BigDecimal.valueOf(ri.getQty());
                    if (receiptItemLookup.get(ri.getResource().getIntegrationId()) != null) {
                        // item also present on the referenced receipt
                        itemType = ItemType.Corrective;
                        refReceiptItemsUuid = !StringUtils.isNullOrEmpty(refReceiptItems.getRsDataAsObject(RegisterReceiptResp.class).getReceiptId()) ? refReceiptItems.getRsDataAsObject(RegisterReceiptResp.class).getReceiptId() : refReceiptItems.getRsDataAsObject(RegisterReceiptResp.class).getOkp();
                    } else if (refAmount.compareTo(BigDecimal.ZERO) > 0) {
                        itemType = ItemType.Positive;
                        refReceiptItemsUuid = null;
                    }
                }

                // The quantity is always sent as an absolute value; direction is carried by the
                // item type and the signed amounts.
                String itemQty = stringify(Math.abs(ri.getQty()));
                String itemVatRate = null;
                SpecialRegulationType itemVatSpecialId = null;

                // Outside the VAT system every item gets rate "0.00" and no special regulation;
                // inside it, only a zero rate looks up the exemption code.
                if (posApplication.getBasicData().isInVatSystem()) {
                    itemVatRate = stringify(ri.getVatTaxPercent());
                    if (ri.getVatTaxPercent() == 0) {
                        itemVatSpecialId = getExemptFromVat(ri.getExemptOfVatCode());
                    }
                } else {
                    itemVatRate = "0.00";
                }

                // When a reverse charge exists, exactly one of the two flags is true: a price
                // differing from the charge means an item with a deposit on top, and an equal
                // price means the item is the deposit itself. Without a charge both stay false.
                boolean hasReverseCharge = false;
                if (ri.getResource() != null && ri.getResource().getReverseCharge() != null) {
                    double reverseCharge = ri.getResource().getReverseCharge().getAmount().doubleValue();
                    hasReverseCharge = ri.getResource().getPrice() != reverseCharge;
                }
                boolean hasReverseChargeOnSamePrice = false;
                if (ri.getResource() != null && ri.getResource().getReverseCharge() != null) {
                    double reverseCharge = ri.getResource().getReverseCharge().getAmount().doubleValue();
                    hasReverseChargeOnSamePrice = ri.getResource().getPrice() == reverseCharge;
                }

                // A positive quantity gives PositiveReturnedPackages, while zero or negative gives
                // ReturnedPackages.
                ItemType reverseChargeItemType = ri.getQty() > 0 ? ItemType.PositiveReturnedPackages : ItemType.ReturnedPackages;
                // The deposit is removed from the line total; for example a total of 2.30,
                // quantity 2 and charge 0.15 give 2.00. This value is used only for Returned or
                // Corrective items.
                double amount = ri.getTotal();

                if (hasReverseCharge) {
                    double reverseCharge = ri.getResource().getReverseCharge().getAmount();
                    amount = amount - reverseCharge * ri.getQty();
                }

                // The unit price loses the deposit the same way, so 1.15 with a 0.15 charge
                // becomes 1.00.
                double unitPrice = ri.getResourcePrice();

                if (hasReverseCharge) {
                    double reverseCharge = ri.getResource().getReverseCharge().getAmount();
                    unitPrice = unitPrice - reverseCharge;
                }

                boolean isItemPositive = ri.getQty() > 0;
                // From here unitPrice holds the whole line amount, price times quantity, so 1.00 ×
                // 2 gives 2.00, and a negative quantity makes it negative.
                unitPrice = unitPrice * ri.getQty();
                // getPriceWithoutVAT discards the sign, so the next step restores it for negative
                // quantities.
                double itemTotalWithoutVat = getPriceWithoutVAT(unitPrice, ri.getVatRateSpecialized(), 2);

                if (!isItemPositive) {
                    itemTotalWithoutVat *= -1;
                }

                // Positive lines report price and net value computed here; Returned and Corrective
                // lines instead use the deposit-free total and the stored net amount with
                // discount.
                if (itemType != ItemType.Returned && itemType != ItemType.Corrective) {
                    ItemData itemData = new ItemData(ri.getResourceName(),
                        hasReverseChargeOnSamePrice ? reverseChargeItemType : itemType,
                        itemQty,
                        itemVatRate,
                        stringify(unitPrice),
                        stringify(itemTotalWithoutVat),
                        true,
                        refReceiptItemsUuid,
                        null,
                        null,
                        itemVatSpecialId,
                        null);

                    items.add(itemData);

                    // The deposit goes on its own line with charge times quantity as both price
                    // and amount, the same VAT data and the same reference.
                    if (hasReverseCharge) {
                        items.add(new ItemData(ri.getResource().getReverseCharge().getLabel(),
                            reverseChargeItemType,
                            itemQty,
                            itemVatRate,
                            stringify(ri.getResource().getReverseCharge().getAmount().doubleValue() * ri.getQty()),
                            stringify(ri.getResource().getReverseCharge().getAmount().doubleValue() * ri.getQty()),
                            true,
                            refReceiptItemsUuid,
                            null,
                            null,
                            itemVatSpecialId,
                            null
                        ));
                    }

                    // The discount line shows the rounded percentage of the line amount as price
                    // and the stored discount as amount. For example a line of 2.00 at 10 percent
                    // gives 0.20, sent negative for a positive quantity and positive for a return.
                    if (ri.getDiscount() != 0 && itemType == ItemType.Positive) {
                        String itemName = String.format("- %s%%", ri.getDiscountPercent());
                        double itemTotal = Math.abs(ri.getDiscount());
                        double positiveItemTotal = NumberUtil.round2(unitPrice * ri.getDiscountPercent() / 100.0f);
                        itemTotal = Math.abs(itemTotal);
                        positiveItemTotal = Math.abs(positiveItemTotal);
                        if (isItemPositive) {
                            itemTotal *= -1;
                            positiveItemTotal *= -1;
                        }
                        ItemData discountItemData = new ItemData(itemName,
                            ItemType.Discount,
                            itemQty,
                            itemVatRate,
                            stringify(positiveItemTotal),
                            stringify(itemTotal),
                            true,
                            refReceiptItemsUuid,
                            null,
                            null,
                            null,
                            null);
                        items.add(discountItemData);
                    }
                } else {
                    // A line that is itself the deposit is sent without the reference, so only
                    // ordinary returned or corrected goods point at the earlier receipt.
                    ItemData itemData = new ItemData(ri.getResourceName(),
                        hasReverseChargeOnSamePrice ? reverseChargeItemType : itemType,
                        itemQty,
                        itemVatRate,
                        stringify(amount),
                        stringify(ri.getNetAmountWithDiscount()),
                        true,
                        hasReverseChargeOnSamePrice ? null : refReceiptItemsUuid,
                        null,
                        null,
                        itemVatSpecialId,
                        null);

                    items.add(itemData);

                    if (hasReverseCharge) {
                        // On returns the separate deposit line never carries a reference.
                        items.add(new ItemData(ri.getResource().getReverseCharge().getLabel(),
                            reverseChargeItemType,
                            itemQty,
                            itemVatRate,
                            stringify(ri.getResource().getReverseCharge().getAmount().doubleValue() * ri.getQty()),
                            stringify(ri.getResource().getReverseCharge().getAmount().doubleValue() * ri.getQty()),
                            true,
                            null,
                            null,
                            null,
                            itemVatSpecialId,
                            null
                        ));
                    }
                }
            }
        }

        List<PaymentItem> paymentItems = new ArrayList<>();
        // Each payment is named by the name of the payment type found through its integration id
        // and formatted with formatSkNumber.
        for (Payment payment : receipt.getPaymentList()) {
            PaymentType paymentType = posApplication.getPosManager().getPaymentTypeManager().getPaymentType(payment.getPaymentIntegrationId());
            paymentItems.add(new PaymentItem(paymentType.getName(), NumberUtil.formatSkNumber(payment.getAmount())));
        }

        BigDecimal itemTotal = BigDecimal.ZERO;
        for (ReceiptItem ri : receipt.getReceiptItemList()) {
            itemTotal = itemTotal.add(BigDecimal.valueOf(ri.getTotal()));
        }

        // The difference between the receipt total and the sum of line totals, for example 10.00
        // against 10.03, gives -0.03 after HALF_EVEN rounding to two places.
        BigDecimal discount = (BigDecimal.valueOf(receipt.getTotal())).subtract(itemTotal).setScale(2, RoundingMode.HALF_EVEN);

        String discountText = null;
        // Differences under 0.001 in size send no text; positive ones get an explicit plus sign,
        // so 10.05 against 10.03 gives "+0.02".
        if (discount.abs().compareTo(BigDecimal.valueOf(0.001)) >= 0) {
            discountText = String.format("%s%.2f", discount.compareTo(BigDecimal.ZERO) > 0 ? "+" : "", discount);
        }

        RegisterReceiptReq request = new RegisterReceiptReq(receiptType, roundedReceiptTotal, isPaperInvoice, items, paymentItems, originalInvoiceType, paperInvoiceNumber, paperInvoiceDate, null, null, discountText,
                null, null, null);

        String rawRequest = request.toJsonString();

        // Same response mapping as the fiscal-period path, with the error code also logged on
        // failure.
        EKasaResponse response = SkFiscalRequestExecutor.send(posApplication, EKasaFunction.REGISTER_RECEIPT, rawRequest);
        FiscalizationResponse<RegisterReceiptResp> fiscalizationResponse = new FiscalizationResponse<>();
        if (response != null) {
            if (response.isSuccess()) {
                fiscalizationResponse.setSuccess(true);
                fiscalizationResponse.setJir(((RegisterReceiptResp) response.getResponse()).getOkp());
                fiscalizationResponse.setResponseData((RegisterReceiptResp) response.getResponse());
            } else {
                Log.e(TAG, "Error: " + response.getErrorCode());
                fiscalizationResponse.setSuccess(false);
                fiscalizationResponse.setServiceErrorMessage(response.getErrorCode());
            }
        } else {
            Log.e(TAG, "No response from server");
            fiscalizationResponse.setSuccess(false);
            fiscalizationResponse.setServiceErrorMessage("No response from server");
        }

        return fiscalizationResponse;
    }

    /**
     * Maps the receipt item's exemption code to a special regulation; an empty or unrecognized
     * code yields null, so the item is sent without one.
     */
    private static SpecialRegulationType getExemptFromVat(String ei) {
        if (StringUtils.isNullOrEmpty(ei)) {
            return null;
        }
        switch (ei) {
            case "UD":
                return SpecialRegulationType.Artworks;
            case "OOD":
                return SpecialRegulationType.TaxExempt;
            case "ZPS":
                return SpecialRegulationType.CollectiblesAndAntiques;
            case "PDP":
                return SpecialRegulationType.TransferOfTaxLiability;
            case "PT":
                return SpecialRegulationType.UsedGoods;
            case "CK":
                return SpecialRegulationType.TravelAgencies;
            default:
                return null;
        }
    }

    /**
     * The VAT share is price × (1 − 1 / (1 + rate / 100)), rounded and then subtracted; for 12.00
     * at 20 percent the share is 2.00 and the result 10.00. A zero rate returns the absolute price
     * without rounding.
     */
    private static double getPriceWithoutVAT(double price, double vatRate, int decimalPlaces) {
        price = Math.abs(price);
        if (vatRate == 0) {
            return price;
        }
        double PGB = (1 - 1 / (vatRate / 100 + 1)) * price;

        return NumberUtil.round(price - NumberUtil.round(PGB, decimalPlaces), decimalPlaces);
    }

    /**
     * Every monetary and quantity string in the items uses this two-decimal, dot-separated form.
     */
    private static String stringify(double price) {
        return NumberUtil.formatAsDecimalWithDotSeparator(price, 2);
    }

    /**
     * Any other document type throws AssertionError, which is an Error and so is not caught by the
     * catch blocks in this class.
     */
    private ReceiptType getInvoiceType(Receipt receipt) {
        switch (receipt.getDocumentTypeEnum()) {
            case INVOICE:
                return ReceiptType.CashReceipt;
            case TRAINING:
                return ReceiptType.InvalidReceipt;
            case INVOICE_PAYMENT:
                return ReceiptType.InvoicePayment;
            default:
                throw new AssertionError("Invalid document type on receipt" + receipt.getDocumentType());
        }
    }

    /**
     * The provider tracks no certificate, so it reports no expiry date.
     */
    @Override
    public Date getCertificateValidTo() {
        return null;
    }
}
