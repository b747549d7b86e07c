/*
 * Runs pre-checks on the POS's current receipt before it is saved, fiscalized or cancelled, plus
 * Croatia-only B2B checks, and reports the first broken rule by throwing AdeoPOSException with a
 * localized message. All state comes through the PosInterface given to the constructor: each check
 * reads the current receipt from its receipt manager and country and VAT flags from its basic data
 * at call time. The three early...Validate entry points chain the private checks in a fixed order
 * and stop at the first throw, so that order decides which message the user sees.
 */
package hr.fenmera.adeopos.fragment;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.activity.PosInterface;
import hr.fenmera.adeopos.helper.HRFiscalizationType;
import hr.fenmera.adeopos.helper.PartnerValidator;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.helper.UserHelper;
import hr.fenmera.adeoposlib.calculator.FinancialRecapitulation;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.RecapitulationData;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Validator logic for POS fragment.
 */
public class PosFragmentHelperValidator {

    private final static String TAG = "PosFragmentHelperCardPayment";
    private final PosInterface posInterface;

    /**
     * Keeps only the PosInterface; since every check fetches the current receipt when called, one
     * instance can serve successive receipts.
     */
    public PosFragmentHelperValidator(PosInterface posInterface) {
        this.posInterface = posInterface;
    }

    /**
     * Croatia-only checks for a receipt with a partner; any other company, or a receipt without a
     * partner, returns at once. For a Croatian-company partner it checks the e-invoicing setup,
     * the receipt state and the partner's data. It then applies tip and item rules chosen by the
     * resolved fiscalization type.
     */
    protected void earlyB2BTxReceiptValidateHROnly() throws AdeoPOSException {
        if (!posInterface.getBasicData().isCompanyInCroatia() || posInterface.getReceiptManager().getCurrentReceipt().getPartnerId() == null)
            return;

        // The payment type is dereferenced below without a null check, so a receipt with a partner
        // must carry a payment type id that resolves.
        PaymentType selectedPaymentType = posInterface.getPaymentTypeManager().getPaymentType(posInterface.getReceiptManager().getCurrentReceipt().getPaymentTypeId());
        Partner partner = posInterface.getPartnerManager().getPartnerById(posInterface.getReceiptManager().getCurrentReceipt().getPartnerId());
        // isB2B is false when the partner lookup returns null, which is why partner can be
        // dereferenced later without its own null check.
        boolean isB2B = partner != null && partner.isCroatianCompany();
        boolean isTransfer = posInterface.getPaymentTypeManager().isBankTransfer(selectedPaymentType.getIntegrationId());
        boolean isEInvoicingEnabled = posInterface.getBasicData().isEInvoicing_enabled();
        boolean isInVatSystem = posInterface.getBasicData().isInVatSystem();
        boolean isAfterEInvoicingCutoff = DateTimeUtil.isAfterEInvoicingCutoff();

        // Example: a Croatian-company partner, bank transfer and e-invoicing disabled throws when
        // the company is in VAT or the date is past the cutoff. Outside VAT and before the cutoff,
        // it passes.
        if (isB2B && !isEInvoicingEnabled && isTransfer && (isInVatSystem || isAfterEInvoicingCutoff)) {
            String validateMessage = posInterface.getApp().getString(R.string.receipt_valdation_partner_eracun);
            throw new AdeoPOSException(validateMessage);
        }

        // Receipt states are matched against two fixed integration ids, ignoring case; with
        // e-invoicing enabled, such a receipt to a B2B partner paid by transfer is rejected.
        if (("397ec52f-5fff-4c33-855e-5e6fc4c17f63".equalsIgnoreCase(posInterface.getReceiptManager().getCurrentReceipt().getReceiptState().getIntegrationId())
                || "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef".equalsIgnoreCase(posInterface.getReceiptManager().getCurrentReceipt().getReceiptState().getIntegrationId()))
                && isB2B && isEInvoicingEnabled && isTransfer) {
            String validateMessage = posInterface.getApp().getString(R.string.receipt_valdation_partner_eracun_old_storno);
            throw new AdeoPOSException(validateMessage);
        }

        // Runs only for B2B partners; non-company partners skip this data completeness check.
        if (isB2B && !partner.isValidHRB2BPartnerWithAllData()) {
            String validateMessage = posInterface.getApp().getString(R.string.receipt_valdation_partner_eracun_not_valid);
            throw new AdeoPOSException(validateMessage);
        }

        // The fiscalization type comes from the receipt, partner, payment type and basic data
        // together. Only the 2.0 and no-fiscalization outcomes add checks; any other type passes
        // here.
        HRFiscalizationType fty = ReceiptHelper.resolveHRFiscalizationType(posInterface.getReceiptManager().getCurrentReceipt(), posInterface.getPartnerManager(), posInterface.getPaymentTypeManager(), posInterface.getBasicData());
        if (fty == HRFiscalizationType.HR_FISCALIZATION_2_0) {
            if (posInterface.getReceiptManager().getTip() != null) {
                String validateMessage = posInterface.getApp().getString(R.string.receipt_validation_eracun_tip);
                throw new AdeoPOSException(validateMessage);
            }

            // Every item needs a resource id and a resource with a non-empty class. The first
            // failing item stops validation, and its resource name fills the second message.
            for (ReceiptItem ri : posInterface.getReceiptManager().getCurrentReceipt().getReceiptItemList()) {
                if (ri.getResourceId() == null) {
                    String validateMessage = posInterface.getApp().getString(R.string.receipt_validation_eracun_resource);
                    throw new AdeoPOSException(validateMessage);
                }
                if (StringUtils.isNullOrEmpty(ri.getResource().getResourceClass())) {
                    String validateMessage = Res.getString(R.string.receipt_validation_eracun_resource_no_class, ri.getResourceName());
                    throw new AdeoPOSException(validateMessage);
                }
            }
        } else if (fty == HRFiscalizationType.HR_FISCALIZATION_NO_FISCALIZATION) {
            // Without fiscalization a tip is rejected as well, but with a different message than
            // under 2.0.
            if (posInterface.getReceiptManager().getTip() != null) {
                String validateMessage = posInterface.getApp().getString(R.string.receipt_validation_submitted_tip);
                throw new AdeoPOSException(validateMessage);
            }
        }
    }

    /**
     * Checks for saving; the first throw wins, so a corrective-procedure mismatch is reported
     * before amount, tax or partner problems.
     */
    protected void earlySaveReceiptValidate() throws AdeoPOSException {
        validateCurrentReceiptIfCorrectiveProcedureOn();
        validateAmount();
        validateTax();
        validateDiscount();
        validateDate();
        validatePartner();
        validateReceiptItems();
    }

    /**
     * Same chain as saving, with the fiscalization-provider check right after the corrective check
     * and the Montenegro partner rule last.
     */
    protected void earlyFiscalizeReceiptValidate() throws AdeoPOSException {
        validateCurrentReceiptIfCorrectiveProcedureOn();
        validateFiscalizationProviderInitialized();
        validateAmount();
        validateTax();
        validateDiscount();
        validateDate();
        validatePartner();
        validateReceiptItems();
        validatePartnerWithNonCashPaymentTypeMe();
    }

    /**
     * The privilege check comes first, so a user without rights sees the privilege message rather
     * than any fiscal or partner message.
     */
    protected void earlyCancelReceiptValidate() throws AdeoPOSException {
        if (!UserHelper.hasCancelReceiptPrivilege(posInterface.getLoggedInUser())) {
            String message = posInterface.getApp().getString(R.string.msg_user_no_privileges_generic);
            throw new AdeoPOSException(message);
        }

        validateFiscalizationProviderInitialized();
        validateCurrentReceiptIfCorrectiveProcedureOn();
        validatePartner();

        // Montenegro only, when the payment type's root id equals the fixed id; equals is called
        // on the root id, so it must not be null.
        if (posInterface.getBasicData().isCompanyInMontenegro() && (posInterface.getReceiptManager().getCurrentReceipt().getPaymentType().getRootIntegrationId()).equals("2248f00a-3e9c-4ca9-b7c7-672a09edc99f")) {
            // The first element of all fiscal periods is taken as the current one; an empty list
            // throws IndexOutOfBoundsException.
            FiscalPeriod currentFiscalPeriod = posInterface.getFiscalPeriodManager().getAllFiscalPeriods().get(0);
            Date start = currentFiscalPeriod.getOpenTime();
            // A closed period ends at its close time; an open one ends now.
            Date end = currentFiscalPeriod.getIsClosed() ? currentFiscalPeriod.getCloseTime() : DateTimeUtil.getCurrentDateTime();

            RecapitulationData recapitulationData = posInterface.getPrintManager().getFinancialRecapitulationData(
                        posInterface.getApp(), posInterface.getLoggedInUser(), start, end, null, null, false, currentFiscalPeriod.getForPeriod() == null, true);
            List users = posInterface.getUserManager().getAllPosUsers();
            FinancialRecapitulation financialRecapitulation = new FinancialRecapitulation(
                    recapitulationData, posInterface.getPaymentTypeManager().getPaymentTypesWithoutMultiPayment(), users, null,
                    posInterface.getPosManager(), posInterface.getBasicData(), posInterface.getApp()
            );
            // The sum for the fixed id within the period window plus the period deposit. The map
            // must hold an entry for that id, because the Double is unboxed.
            double cashInOut = financialRecapitulation.getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f") + currentFiscalPeriod.getDeposit();
            // Example: a sum of 200 plus a deposit of 50 gives 250. A receipt total of 300 leaves
            // -50 and throws, while a total of 250 leaves 0 and passes.
            if (cashInOut - posInterface.getReceiptManager().getCurrentReceipt().getTotal() < 0) {
                String message = posInterface.getApp().getString(R.string.cancel_receipt_cash_error);
                throw new AdeoPOSException(message);
            }
        }

        // In Croatia, once the current time is past the currency transition date, receipts dated
        // before it cannot be cancelled; before that date, this check blocks nothing.
        if (posInterface.getBasicData().isCompanyInCroatia() && DateTimeUtil.getCurrentDateTime().after(posInterface.getBasicData().getCurrencyTransitionDate()) && posInterface.getReceiptManager().getCurrentReceipt().getDateTime().before(posInterface.getBasicData().getCurrencyTransitionDate())) {
            String message = posInterface.getApp().getString(R.string.cancel_receipt_date_error);
            throw new AdeoPOSException(message);
        }
    }

    /**
     * Serbia gets its own message when the provider is not initialized; every other country gets
     * the certificate-or-password message.
     */
    private void validateFiscalizationProviderInitialized() throws AdeoPOSException {
        if (!posInterface.getReceiptManager().fiscalizationProviderInitialized()) {
            int errResId = R.string.msg_certificate_or_password_incorrect;
            if (posInterface.getBasicData().isCompanyInSerbia())
                errResId = R.string.msg_vsdc_and_esdc_not_initialized;

            String message = posInterface.getApp().getString(errResId);
            throw new AdeoPOSException(message);
        }
    }

    /**
     * All three limits are read as integers from app resources; the country cash caps apply only
     * when the payment type's root id equals the fixed id.
     */
    private void validateAmount() throws AdeoPOSException {
        int maxTotalAmount = posInterface.getApp().getResources().getInteger(R.integer.receipt_max_total_amount);
        int maxCashAmountAl = posInterface.getApp().getResources().getInteger(R.integer.receipt_max_cash_amount_al);
        int maxCashAmountCg = posInterface.getApp().getResources().getInteger(R.integer.receipt_max_cash_amount_cg);
        Receipt currentReceipt = posInterface.getReceiptManager().getCurrentReceipt();
        // The absolute value makes negative totals count as well: -1500 is checked as 1500 against
        // the same limits.
        double value = Math.abs(currentReceipt.getTotal());
        // The overall limit is checked first, so a receipt over both limits gets the total-amount
        // message.
        if (value > maxTotalAmount) {
            String message = posInterface.getApp().getString(R.string.receipt_validation_max_total_amount, (double) maxTotalAmount);
            throw new AdeoPOSException(message);
        }
        // Albania and Montenegro each add a stricter cap, and each uses its own resource value in
        // the message.
        if (posInterface.getBasicData().isCompanyInAlbania() && currentReceipt.getPaymentType().getRootIntegrationId().equals("2248f00a-3e9c-4ca9-b7c7-672a09edc99f")) {
            if (value > maxCashAmountAl) {
                String message = posInterface.getApp().getString(R.string.receipt_validation_max_cash_amount, (double) maxCashAmountAl);
                throw new AdeoPOSException(message);
            }
        }
        if (posInterface.getBasicData().isCompanyInMontenegro() && currentReceipt.getPaymentType().getRootIntegrationId().equals("2248f00a-3e9c-4ca9-b7c7-672a09edc99f")) {
            if (value > maxCashAmountCg) {
                String message = posInterface.getApp().getString(R.string.receipt_validation_max_cash_amount, (double) maxCashAmountCg);
                throw new AdeoPOSException(message);
            }
        }
    }

    private void validateTax() throws AdeoPOSException {
        Receipt currentReceipt = posInterface.getReceiptManager().getCurrentReceipt();
        // Outside the VAT system, any positive VAT or other tax on the receipt is rejected; zero
        // or negative amounts pass.
        if (!posInterface.getBasicData().isInVatSystem() && (currentReceipt.getVatTax() > 0 || currentReceipt.getOtherTax() > 0)) {
            String message = posInterface.getApp().getString(R.string.receipt_validation_tax);
            throw new AdeoPOSException(message);
        }
        // Inside the VAT system, every item not exempt from VAT must carry a tax. Serbia checks
        // the resource's tax list for emptiness, and other countries check that the full VAT tax
        // value is set.
        if (posInterface.getBasicData().isInVatSystem()) {
            for (ReceiptItem receiptItem : currentReceipt.getReceiptItemList()) {
                if (!receiptItem.getIsResourceExemptOfVat()) {
                    boolean taxEmpty;
                    if (posInterface.getBasicData().isCompanyInSerbia()) {
                        taxEmpty = receiptItem.getResource().getTaxes().isEmpty();
                    } else {
                        taxEmpty = receiptItem.getResourceVatTaxFull() == null;
                    }
                    if (taxEmpty) {
                        String message = posInterface.getApp().getString(R.string.receipt_validation_tax_is_in_vat_system);
                        throw new AdeoPOSException(message);
                    }
                }
            }
        }
    }

    /**
     * In Albania or Montenegro, a receipt-level additional discount cannot be combined with item
     * discounts. An additional 5% plus one item at 10% throws; with no additional discount, items
     * are not inspected.
     */
    private void validateDiscount() throws AdeoPOSException {
        Receipt currentReceipt = posInterface.getReceiptManager().getCurrentReceipt();
        if ((posInterface.getBasicData().isCompanyInALOrME()) && currentReceipt.getAdditionalDiscountPercent() > 0) {
            for (ReceiptItem receiptItem : currentReceipt.getReceiptItemList()) {
                if (receiptItem.getDiscountPercent() > 0) {
                    String message = posInterface.getApp().getString(R.string.receipt_validation_discount);
                    throw new AdeoPOSException(message);
                }
            }
        }
    }

    private void validateDate() throws AdeoPOSException {
        // Uses the last current-year receipt that has an order number; null means none exists and
        // the check passes.
        Receipt previousReceipt = posInterface.getReceiptManager().getLastCurrentYearReceiptWithOrderNumber();
        // Rejects when that receipt is dated later than the current time, so new receipts cannot
        // be dated before it.
        if (previousReceipt != null && previousReceipt.getDateTime().after(DateTimeUtil.getCurrentDateTime())) {
            String message = posInterface.getApp().getString(R.string.receipt_validation_date);
            throw new AdeoPOSException(message);
        }
    }

    private void validateCurrentReceiptIfCorrectiveProcedureOn() throws AdeoPOSException {
        // While a corrective procedure is in progress, only the receipt whose id matches the
        // corrective copy may be saved, fiscalized or cancelled.
        if (posInterface.getBasicData().isCorrectiveProcedureInProgress()) {
            if (!ReceiptHelper.receiptsHaveSameId(posInterface.getReceiptManager().getCorrectiveInvoiceCopy(), posInterface.getReceiptManager().getCurrentReceipt())) {
                String message = posInterface.getApp().getString(R.string.new_receipt_correction_warning);
                throw new AdeoPOSException(message);
            }
        }
    }

    private void validatePartner() throws AdeoPOSException {
        Receipt receipt = posInterface.getReceiptManager().getCurrentReceipt();
        if (receipt.getPartnerId() != null) {
            // The looked-up partner is dereferenced on the next line, so the partner id must
            // resolve.
            Partner partner = posInterface.getPartnerManager().getPartnerById(receipt.getPartnerId());
            // Any non-null result from PartnerValidator.validate counts as failure, and the user
            // sees a generic message instead of the returned value.
            if (PartnerValidator.validate(partner, partner.getPartnerIdentificationType(), partner.getCountry(),
                    posInterface.getBasicData().getCompanyCountryCode(), posInterface.getApp(), posInterface.getCountryManager(), posInterface.getBasicData()) != null) {
                String message = posInterface.getApp().getString(R.string.pre_fical_save_partner_validation_failed);
                throw new AdeoPOSException(message);
            }
        }
    }

    /**
     * Item rules for Slovakia (negative quantities and invoice-payment items) and Serbia (advance
     * items); other countries pass untouched.
     */
    private void validateReceiptItems() throws AdeoPOSException {
        if (posInterface.getBasicData().isCompanyInSlovakia()) {
            Receipt currentReceipt = posInterface.getReceiptManager().getCurrentReceipt();
            Receipt correctedReceiptWithOriginalQtys = null;
            // Only a receipt that already has an id can have a receipt corrected by it, so unsaved
            // receipts skip the lookup.
            if (currentReceipt.getId() != null) {
                correctedReceiptWithOriginalQtys = posInterface.getReceiptManager().getReceiptCorrectedByReceiptId(currentReceipt.getId());
            }
            // On a plain receipt, a negative quantity needs a resource with a reverse-charge
            // value; items without a resource are skipped.
            if (!posInterface.getBasicData().isCorrectiveProcedureInProgress() && correctedReceiptWithOriginalQtys == null) {
                for (ReceiptItem ri : currentReceipt.getReceiptItemList()) {
                    if (ri.getQty() < 0 && ri.getResource() != null && ri.getResource().getReverseCharge() == null) {
                        String message = posInterface.getApp().getString(R.string.receipt_validation_hegative_qty_non_reverse_charge);
                        throw new AdeoPOSException(message);
                    }
                }
            } else {
                Receipt rec = null;
                // An active corrective procedure takes precedence over a receipt found by the id
                // lookup as the reference for original quantities.
                if (posInterface.getBasicData().isCorrectiveProcedureInProgress()) {
                    rec = posInterface.getReceiptManager().getOriginalReceiptForCorrectiveProcedure();
                } else if (correctedReceiptWithOriginalQtys != null) {
                    rec = correctedReceiptWithOriginalQtys;
                }

                // Keyed by resource name, so if names repeat, the quantity of the last such item
                // wins.
                Map<String, Double> map = new HashMap<>();
                for (ReceiptItem ri : rec.getReceiptItemList()) {
                    map.put(ri.getResourceName(), ri.getQty());
                }

                boolean processed = false;
                // processed turns true if any current item's name appears in the reference
                // receipt.
                for (ReceiptItem ri : currentReceipt.getReceiptItemList()) {
                    if (map.containsKey(ri.getResourceName())) {
                        processed = true;
                    }
                    Double correctedQty = map.get(ri.getResourceName());
                    // Negative quantities may not exceed the original amount. With an original 3,
                    // a -2 passes, but a -4 throws because -4 < -3, and any negative quantity
                    // throws for a name missing from the reference.
                    if (ri.getQty() < 0 && (correctedQty == null || ri.getQty() < -correctedQty)) {
                        String message = posInterface.getApp().getString(R.string.sk_corrective_negative_qty_warning);
                        throw new AdeoPOSException(message);
                    }
                }

                // A correction sharing no resource name with the reference receipt is rejected,
                // even if every quantity is positive.
                if (!processed) {
                    String message = posInterface.getApp().getString(R.string.sk_corrective_no_match_warning);
                    throw new AdeoPOSException(message);
                }
            }
            for (ReceiptItem ri : currentReceipt.getReceiptItemList()) {
                // An invoice-payment document must hold exactly one item named after the fixed
                // resource name, plus non-empty additional data. The size check runs inside the
                // loop, so an empty item list skips every check here.
                if ((currentReceipt.getDocumentType() == DocumentType.INVOICE_PAYMENT.getId())) {
                    if (!"Úhrada faktúry".equalsIgnoreCase(ri.getResourceName())) {
                        String message = posInterface.getApp().getString(R.string.receipt_validation_uh_contains_not_uh_resource);
                        throw new AdeoPOSException(message);
                    }
                    if (currentReceipt.getReceiptItemList().size() > 1) {
                        String message = posInterface.getApp().getString(R.string.receipt_validation_uh_more_than_one_resource);
                        throw new AdeoPOSException(message);
                    }
                    if (StringUtils.isNullOrEmpty(currentReceipt.getAdditionalData())) {
                        String message = posInterface.getApp().getString(R.string.warning_invoice_payment_invoice_number);
                        throw new AdeoPOSException(message);
                    }
                } else if (currentReceipt.getDocumentType() != DocumentType.INVOICE_PAYMENT.getId() && "Úhrada faktúry".equalsIgnoreCase(ri.getResourceName())) {
                    String message = posInterface.getApp().getString(R.string.receipt_validation_receipt_contains_uh_resource);
                    throw new AdeoPOSException(message);
                }
            }
        }
        if (posInterface.getBasicData().isCompanyInSerbia()) {
            Receipt currentReceipt = posInterface.getReceiptManager().getCurrentReceipt();
            // Four fixed resource names mark advance items; they are compared exactly, with case
            // and spacing included.
            String[] advances = new String[]{"10: \u0410\u0432\u0430\u043d\u0441 (\u0402)", "11: \u0410\u0432\u0430\u043d\u0441 (\u0415)", "12: \u0410\u0432\u0430\u043d\u0441 (\u0413)", "13: \u0410\u0432\u0430\u043d\u0441 (\u0410)"};

            for (ReceiptItem ri : currentReceipt.getReceiptItemList()) {
                // Advance documents may contain only these items, and all other document types
                // none of them; the first offending item decides the message.
                if (currentReceipt.getDocumentType() == DocumentType.ADVANCE.getId() && !Arrays.asList(advances).contains(ri.getResourceName())) {
                    String message = posInterface.getApp().getString(R.string.receipt_validation_advance_contains_not_advance_resource);
                    throw new AdeoPOSException(message);
                } else if (currentReceipt.getDocumentType() != DocumentType.ADVANCE.getId() && Arrays.asList(advances).contains(ri.getResourceName())) {
                    String message = posInterface.getApp().getString(R.string.receipt_validation_receipt_contains_advance_resource);
                    throw new AdeoPOSException(message);
                }
            }
        }
    }

    /**
     * In Montenegro, a payment type not flagged as cash by getIsMeCashPaymentType requires a
     * partner on the receipt; the message matches the one used when partner validation fails.
     */
    public void validatePartnerWithNonCashPaymentTypeMe() throws AdeoPOSException {
        Receipt currentReceipt = posInterface.getReceiptManager().getCurrentReceipt();
        if (posInterface.getBasicData().isCompanyInMontenegro() && !currentReceipt.getPaymentType().getIsMeCashPaymentType() && currentReceipt.getPartnerId() == null) {
            String message = posInterface.getApp().getString(R.string.pre_fical_save_partner_validation_failed);
            throw new AdeoPOSException(message);
        }
    }
}
