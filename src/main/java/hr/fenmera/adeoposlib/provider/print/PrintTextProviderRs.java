/*
 * Builds the fixed-width text that a receipt printer prints, both for a single receipt and for a
 * financial recapitulation, sizing every row by the printer column count from the basic data.
 * Receipt text is assembled from the stored receipt, its items and payments, and the fiscal
 * InvoiceResult deserialized from the receipt. The result is split into a first part, an empty
 * total part, a second part with the fiscal lines and an end part with footers. The recapitulation
 * text sums payment types and taxes, and when enabled it walks the fiscal period transactions to a
 * closing deposit figure, then lists per-user cash sums. The managers, the settings and the
 * formatting helpers it uses are inherited from the parent provider.
 */
package hr.fenmera.adeoposlib.provider.print;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.integration.restful.cloud.model.MePeriodicReportResponse;
import hr.fenmera.adeoposlib.calculator.FinancialRecapitulation;
import hr.fenmera.adeoposlib.calculator.TaxHolder;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.manager.IPartnerManager;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.manager.UserManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.ReceiptAdditionalData;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalPeriodOperation;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;
import hr.fenmera.adeoposlib.util.ValidationUtil;
import hr.fenmera.fd.rs.model.InvoiceResult;
import hr.fenmera.fd.rs.model.TaxItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class PrintTextProviderRs extends PrintTextProviderAbstract {

    /**
     * Only forwards the settings and managers to the parent constructor; the assembly methods
     * below read them through inherited fields such as mBasicData, mReceiptManager and taxManager.
     */
    public PrintTextProviderRs(BasicData basicData,
            UserManager userManager,
            IReceiptManager receiptManager,
            IPaymentTypeManager paymentTypeManager,
            ITaxManager taxManager,
            IPartnerManager partnerManager) {
        super(basicData, userManager, receiptManager, paymentTypeManager, taxManager, partnerManager);
    }

    /**
     * isOrder chooses between the order layout and the full receipt layout assembled further down
     * in this class; the receipt itself is passed through unchanged.
     */
    @Override
    public ReceiptPrintTextData getReceiptPrintText(Receipt receipt, boolean isOrder) {
        if (isOrder) {
            return assembleReceiptOrderTextForPrint(receipt);
        } else {
            return assembleReceiptTextForPrint(receipt);
        }
    }

    /**
     * Delegates to the assembly method, reordering the arguments to match its signature: the
     * default user moves ahead of the start and end dates.
     */
    @Override
    public String getFinancialRecapitulationPrintText(FinancialRecapitulation recapitulation, Date startDate,
            Date endDate, Double depositValue, PosUser defaultUser, boolean collapseState,
            boolean ignorePfp, boolean cashValueInEuros) {
        return assembleFinancialRecapitulationTextForPrint(recapitulation, defaultUser, startDate,
                endDate, depositValue, collapseState, ignorePfp, cashValueInEuros);
    }

    @Override
    public String getDailyReportPrintText(FinancialRecapitulation recapitulation, Date startDate, Date endDate,
            Double depositValue, PosUser defaultUser, boolean cashValueInEuros,
            boolean isSortedReversed, boolean ignorePfp, Integer vatParEntryId) {
        return null;
    }

    @Override
    public String getPeriodicReportPrintText(PosUser defaultUser, MePeriodicReportResponse response, Date startDate,
            Date endDate) {
        return null;
    }

    /**
     * Builds the recapitulation in order: header, one row per payment type, the payments total,
     * the tax rows, a cash or deposit section, then the per-user cash blocks, with dashed lines of
     * full printer width between sections. Two-column rows put the label in the first half of the
     * line and the value in the second half.
     */
    @Override
    protected String assembleFinancialRecapitulationTextForPrint(FinancialRecapitulation financialRecapitulation, PosUser defaultUser,
            Date startDate, Date endDate, Double depositValue, boolean collapseState,
            boolean ignorePfp, boolean cashValueInEuros) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(getRecapitulationHeaderData(defaultUser, startDate, endDate));

        final int numOfColumns = mBasicData.getPrinterNumOfColumns();
        // half uses integer division, so an odd width such as 41 columns gives two 20-column
        // halves and leaves one column unused.
        final int half = numOfColumns / 2;

        // Only payment types without multi-payment get a row. The sum is looked up by integration
        // id and can be null when the recapitulation has no entry for that type; it is handed to
        // getPaymentTypeSumText as is.
        for (PaymentType paymentType : mPaymentTypeManager.getPaymentTypesWithoutMultiPayment()) {

            stringBuilder.append(getPaymentTypeSumText(
                    paymentType.getIntegrationId(),
                    financialRecapitulation.getPaymentTypeSumMap()
                            .get(paymentType.getIntegrationId()), half));
        }

        // TOTAL PAYMENTS
        stringBuilder = appendRepeatingChars(stringBuilder.append(formatString(Res.getString(R.string.print_recapitulation_total),
                half, true))
                .append(formatString(NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(
                        financialRecapitulation.getTotalPaymentTypesSum()), half, false))
                .append("\n"), "-", numOfColumns);
        stringBuilder.append("\n");

        // LIST TAXES
        Map<String, TaxHolder> list = financialRecapitulation.getTaxRecapitulation().getTaxHolderMap();
        // Tax rows follow the tax holder map's own iteration order, giving one label and amount
        // pair per entry.
        for (Map.Entry<String, TaxHolder> entry : list.entrySet()) {

            stringBuilder.append(formatString(entry.getValue().getTaxLabel(), half, true));
            stringBuilder.append(formatString(NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(
                    entry.getValue().getTaxAmount()), half, false));
            stringBuilder.append("\n");
        }

        stringBuilder = appendRepeatingChars(stringBuilder, "-", numOfColumns);
        stringBuilder.append("\n");

        stringBuilder.append("\n");

        // The fiscal period branch needs three conditions: the advanced period setting is on,
        // ignorePfp is false, and the transaction list is non-null. Otherwise the simpler cash,
        // total and deposit lines in the else branch are printed.
        if (mBasicData.isAdvancedPosPeriodEnabled() && !ignorePfp &&
                financialRecapitulation.getFiscalPeriodTransactions() != null) {
            // UKUPNI IZNOS GOTOVINE BEZ DEPOZITA
            stringBuilder.append(nameValueFormat(R.string.print_recapitulation_cash_total_wo_deposit,
                    " ", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(financialRecapitulation
                            .getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f")), "\n"));
            stringBuilder.append("\n");

            // The running balance starts from the sum stored under the fixed payment type id, or
            // from 0.0 when the map has no entry. Unboxing a null Double into the primitive would
            // throw.
            double runningBalance = financialRecapitulation
                    .getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f") != null ?
                    financialRecapitulation
                            .getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f")
                    : 0.0;

            FiscalPeriodTransaction stateTransaction = null;
            boolean isOpenState = false;
            // Only the first Initial transaction adds its amount, and isOpenState keeps later
            // Initial transactions out. Credit subtracts, Deposit adds, and State leaves the
            // balance unchanged. Example: a starting sum of 100 with Initial 50, Deposit 20 and
            // Credit 30 gives 140.
            for (FiscalPeriodTransaction transaction : financialRecapitulation.getFiscalPeriodTransactions()) {
                if (!isOpenState && transaction.getOperation()
                        .equals(FiscalPeriodOperation.Initial.name())) {
                    isOpenState = true;
                    runningBalance += transaction.getAmount();
                }

                // unless states are collapsed, every transaction is printed individually
                if (!collapseState || !transaction.getOperation().equals(FiscalPeriodOperation.State.name())) {
                    // Each printed transaction takes two lines: its date-time across the full
                    // width, then the operation name next to the amount.
                    stringBuilder.append(formatString(DateTimeUtil.getLocalizedDateTime(
                            transaction.getDateTime()), numOfColumns, true));

                    // operationColumns is half the width rounded down. The name gets one column
                    // less and the amount one column more, so a 40-column printer gives 19 and 21,
                    // which add up to the full width again. Enum valueOf throws if the stored
                    // operation string is not a constant name.
                    int operationColumns = (int) Math.floor(numOfColumns / 2.0);
                    stringBuilder.append(formatString(FiscalPeriodOperation.valueOf(
                            transaction.getOperation()).toString(), operationColumns - 1, false));
                    stringBuilder.append(formatString(NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(
                            transaction.getAmount()), operationColumns + 1, false));
                    stringBuilder.append("\n");
                }

                // The balance is updated on every transaction, even when collapseState hides State
                // rows from the printout.
                if (!transaction.getOperation().equals(FiscalPeriodOperation.State.name())) {
                    if (transaction.getOperation().equals(FiscalPeriodOperation.Credit.name())) {
                        runningBalance -= transaction.getAmount();
                    } else if (transaction.getOperation().equals(FiscalPeriodOperation.Deposit.name())) {
                        runningBalance += transaction.getAmount();
                    }
                } else {
                    // With collapseState set, no State transaction is remembered, so the closing
                    // figure below is the running balance alone.
                    if (!collapseState && transaction.getOperation().equals(FiscalPeriodOperation.State.name())) {
                        // save for later, last state in the pfp will be printed, so just capture it here
                        stateTransaction = transaction;
                    }
                }
            }

            stringBuilder.append("\n");

            // The closing deposit line adds the last remembered State amount to the running
            // balance. For example, a last State of 10 with a balance of 140 prints 150. When
            // there is no State transaction, or states are collapsed, only the balance is printed.
            stringBuilder.append(nameValueFormat(R.string.print_recapitulation_deposit_state,
                    " ", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(
                            stateTransaction != null ?
                                    stateTransaction.getAmount() + runningBalance :
                                    runningBalance), "\n"));
        } else {
            // Without fiscal period data, the sum for the same fixed payment type id is printed
            // first, followed by the grand total of all payment types.
            stringBuilder.append(nameValueFormat(R.string.print_recapitulation_cash_total,
                    " ", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(financialRecapitulation
                            .getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f")), "\n"));

            stringBuilder.append(nameValueFormat(R.string.print_recapitulation_pos_total,
                    " ", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(financialRecapitulation
                            .getTotalPaymentTypesSum()), "\n"));

            // depositValue is printed under the deposit label only when cashValueInEuros is true.
            // When cashValueInEuros is false and the last-deposit setting is on, the same value
            // appears under the last-deposit label instead, so at most one of the two lines
            // appears.
            if (depositValue != null && cashValueInEuros) {
                stringBuilder.append(nameValueFormat(R.string.print_recapitulation_deposit,
                        " ", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(depositValue), "\n"));
            }

            if (mBasicData.isPrintLastDepositEnabled() && !cashValueInEuros) {
                if (depositValue != null) {
                    stringBuilder.append(nameValueFormat(R.string.print_recapitulation_last_deposit,
                            " ", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(depositValue), "\n"));
                }
            }
        }

        stringBuilder = appendRepeatingChars(stringBuilder.append("\n"), "-", numOfColumns);

        // User blocks follow the order returned by getAllPosUsers. A user is printed only when the
        // recapitulation holds a cash sum keyed by that user's integration id, and each block is
        // closed by its own dashed line.
        for (PosUser posUser : mUserManager.getAllPosUsers()) {
            if (financialRecapitulation.getUserCashSumMap().containsKey(posUser.getIntegrationId())) {

                stringBuilder.append("\n");
                stringBuilder.append(Res.getString(R.string.print_recapitulation_user_cash));
                stringBuilder.append("\n");
                stringBuilder.append(getUserCashSumText(posUser.getIntegrationId(), financialRecapitulation
                        .getUserCashSumMap().get(posUser.getIntegrationId()), half));
                stringBuilder = appendRepeatingChars(stringBuilder, "-", numOfColumns);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds the full receipt from three sources: the receipt entity with its items and payments,
     * the fiscal InvoiceResult deserialized from the receipt, and BasicData for headers, footers
     * and settings. The first part runs from the header through the tax table. The second part
     * holds the fiscal date-time, invoice number and counter. The end part carries the signature,
     * closing banner, advance reference, location, remark and footers. The receipt must already
     * hold its fiscal result, since that object's fields are read directly.
     */
    @Override
    protected ReceiptPrintTextData assembleReceiptTextForPrint(Receipt receipt) {

        ReceiptPrintTextData text = new ReceiptPrintTextData();
        final int numOfColumns = mBasicData.getPrinterNumOfColumns();
        StringBuilder stringBuilder = new StringBuilder();

        InvoiceResult invoiceResult = receipt.getRsDataAsObject(InvoiceResult.class);

        // startNum counts the header lines printed; it only decides whether a blank line separates
        // the header from the title.
        int startNum = 0;
        // first part
        if (StringUtils.isNotEmpty(mBasicData.getCompanyHeaderText())) {
            stringBuilder = append(stringBuilder, mBasicData.getCompanyHeaderText(), true);
            startNum = 1;
        }

        if (mBasicData.isPrintOrgUnitDbaNameVisible() && StringUtils.isNotEmpty(mBasicData.getOrgUnitDbaName())) {
            stringBuilder = append(stringBuilder, mBasicData.getOrgUnitDbaName(), true);
            startNum++;
        }

        if (startNum > 0) {
            stringBuilder.append("\n");
        }

        // Invoice and advance receipts get the fiscal title centered over the full width. Every
        // other type gets the not-a-fiscal-receipt title, wrapped in spaces and centered over half
        // the width. Both use '=' as the fill character passed to center.
        if (receipt.getDocumentTypeEnum().equals(DocumentType.INVOICE) ||
                receipt.getDocumentTypeEnum().equals(DocumentType.ADVANCE)) {
            stringBuilder = append(stringBuilder, center(Res.getString(R.string.rs_receipt_title), numOfColumns, '='), true);
        } else {
            stringBuilder = append(stringBuilder, center(String.format(" %s ",
                    Res.getString(R.string.rs_receipt_not_a_fiscal_receipt_title)),
                    numOfColumns / 2,
                    '='), true);
        }


        stringBuilder.append("\n");

        // Each header line pairs a resource label with a value from the fiscal result through
        // fitOneLineIfPossible at full width.
        stringBuilder.append(fitOneLineIfPossible(
                Res.getString(R.string.rs_receipt_tin), invoiceResult.getTin(), numOfColumns));
        stringBuilder.append("\n");

        stringBuilder.append(fitOneLineIfPossible(
                Res.getString(R.string.rs_receipt_company), invoiceResult.getBusinessName(), numOfColumns));
        stringBuilder.append("\n");

        stringBuilder.append(fitOneLineIfPossible(
                Res.getString(R.string.rs_receipt_store), invoiceResult.getLocationName(), numOfColumns));
        stringBuilder.append("\n");

        stringBuilder.append(fitOneLineIfPossible(
                Res.getString(R.string.rs_receipt_address), invoiceResult.getAddress(), numOfColumns));
        stringBuilder.append("\n");

        stringBuilder.append(fitOneLineIfPossible(
                Res.getString(R.string.rs_receipt_district), invoiceResult.getDistrict(), numOfColumns));
        stringBuilder.append("\n");

        // The cashier line uses the receipt user's POS code, or an empty string when that code is
        // empty.
        stringBuilder.append(fitOneLineIfPossible(
                Res.getString(R.string.rs_receipt_cashier_tin), getPosUserPosCodeOrEmpty(receipt.getPosUser()), numOfColumns));
        stringBuilder.append("\n");

        // The buyer line appears only for a partner with a non-blank identification number. It is
        // formatted as the partner identification type's code, a colon and the number, so code 10
        // and number 123 give 10:123.
        if (receipt.getPartner() != null && StringUtils.isNotEmptyTrimed(receipt.getPartner().getIdentificationNumber())) {

            String buyerTin = String.format("%s:%s",
                    receipt.getPartner().getPartnerIdentificationType().getRsCode(),
                    receipt.getPartner().getIdentificationNumber());

            stringBuilder.append(fitOneLineIfPossible(
                    Res.getString(R.string.rs_receipt_buyer_tin), buyerTin, numOfColumns));
            stringBuilder.append("\n");
        }

        // The cost center line prints the receipt's partner note, and only when that note is
        // non-blank.
        if (StringUtils.isNotEmptyTrimed(receipt.getPartnerNote())) {
            stringBuilder.append(fitOneLineIfPossible(
                    Res.getString(R.string.rs_receipt_buyer_cost_center), receipt.getPartnerNote(), numOfColumns));
            stringBuilder.append("\n");
        }

        // The POS number line prints the software version code string from resources, not a value
        // taken from the receipt.
        stringBuilder.append(fitOneLineIfPossible(
                Res.getString(R.string.rs_receipt_pos_number), Res.getString(R.string.rs_software_version_code),
                numOfColumns));
        stringBuilder.append("\n");

        ReceiptAdditionalData additionalDataDeserialized = receipt.getAdditionalDataAsObject();

        // Reference lines are printed only when the additional data exists and both the referenced
        // document number and its date-time are non-empty.
        if (additionalDataDeserialized != null
                && StringUtils.isNotEmpty(additionalDataDeserialized.getReferencedReceiptDocumentNumber())
                && StringUtils.isNotEmpty(additionalDataDeserialized.getReferencedReceiptDocumentDatetime())) {

            stringBuilder.append(fitOneLineIfPossible(
                    Res.getString(R.string.rs_receipt_ref_no),
                    receipt.getAdditionalDataAsObject().getReferencedReceiptDocumentNumber(), numOfColumns));
            stringBuilder.append("\n");

            stringBuilder.append(fitOneLineIfPossible(
                    Res.getString(R.string.rs_receipt_ref_dt),
                    receipt.getAdditionalDataAsObject().getReferencedReceiptDocumentDatetime(), numOfColumns));
            stringBuilder.append("\n");
        }

        // Read this from the inside out: the document-type label is centered with '-' fill, then
        // the items heading is centered with spaces, then a full line of '=' follows. The label's
        // refund flag is true when the canceled-by lookup for this receipt's id returns a
        // non-empty list.
        stringBuilder = appendRepeatingChars(append(append(stringBuilder,
                center(String.format(" %s ",
                        getDocumentTypeLabel(receipt, !mReceiptManager.getReceiptsCanceledByReceiptId(receipt.getId()).isEmpty(),
                                receipt.getDocumentTypeEnum())),
                        numOfColumns,
                        '-'),
                true),
                center(Res.getString(R.string.rs_receipt_items), numOfColumns, ' '),
                true),
                "=",
                numOfColumns)
                .append("\n");

        // Item columns take a third of the width, rounded down, and the middle column takes one
        // less, so 40 columns give 13, 12 and 13 and use 38. Tax columns take a quarter: 10, 9, 10
        // and 11, which fill all 40.
        int priceColumns = (int) Math.floor(numOfColumns / 3.0);
        int discountColumns = (int) Math.floor(numOfColumns / 3.0);
        int taxColumns = (int) Math.floor(numOfColumns / 4.0);

        stringBuilder.append(Res.getString(R.string.rs_receipt_resource_name)).append("\n")
                .append(formatString(Res.getString(R.string.rs_receipt_resource_price), priceColumns, false))
                .append(formatString(Res.getString(R.string.rs_receipt_resource_quantity), priceColumns - 1, false))
                .append(formatString(Res.getString(R.string.rs_receipt_resource_total), priceColumns, false))
                .append("\n");

        stringBuilder = appendRepeatingChars(stringBuilder, "-", numOfColumns);

        // Sum of the per-item discount amounts; it is printed as a total line only when it ends
        // non-zero.
        double totalDiscountAmount = 0;

        for (ReceiptItem receipItem : receipt.getReceiptItemList()) {

            // The item's taxes are resolved from its tax integration ids so that their codes can
            // be joined into the item line.
            List<Tax> taxes = taxManager.getByIntegrationIdsCombined(receipItem.getTaxes());

            stringBuilder.append("\n");
            // The barcode is put before the item name only when it passes the GTIN check.
            if (ValidationUtil.validGTIN(receipItem.getResource().getBarcode())) {
                stringBuilder.append(receipItem.getResource().getBarcode());
                stringBuilder.append(" ");
            }
            // Each item takes two lines: name, unit code and tax codes, then unit price, quantity
            // and total. The quantity is printed as an absolute value with the configured
            // decimals, so a negative quantity prints without its sign. The total is rounded to
            // two decimals before formatting.
            stringBuilder = stringBuilder.append(String.format("%s (%s) (%s)",
                    receipItem.getResourceName(),
                    receipItem.getResourceMeasurementUnit().getCode(),
                    StringUtils.joinTaxRsCodes(taxes))).append("\n")
                    .append(formatString(NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(receipItem.getRsUnitPrice()), priceColumns, false))
                    .append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparatorWithoutGrouping(
                            Math.abs(receipItem.getQty()), mBasicData.getQuantityDecimals()),
                            priceColumns - 1, false))
                    .append(formatString(
                            NumberUtil.formatAsDecimalWithLocaleSeparatorWithoutGrouping(NumberUtil.round2(receipItem.getTotal())),
                            priceColumns, false));

            // Only items with a positive discount percent add a discount row and add their
            // discount amount to the total. The row shows the label, the percent after a minus
            // sign and followed by %, and the amount after a minus sign.
            if (receipItem.getDiscountPercent() > 0) {

                totalDiscountAmount += receipItem.getRsDiscountAmount();

                stringBuilder = appendRepeatingChars(stringBuilder.append("\n")
                        .append("\n"), "-", numOfColumns);

                stringBuilder.append("\n");
                stringBuilder.append(formatString(Res.getString(R.string.print_receipt_item_discount_label),
                        discountColumns, false));

                stringBuilder.append(formatString(String.format("-%s%%", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(
                        receipItem.getDiscountPercent())),
                        discountColumns - 1, false));

                stringBuilder.append(formatString(String.format("-%s", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(
                        receipItem.getRsDiscountAmount())),
                        discountColumns, false));
            }
        }

        // The total discount line is printed only when at least one discount amount added to a
        // non-zero sum.
        if (totalDiscountAmount != 0) {
            stringBuilder = appendRepeatingChars(stringBuilder.append("\n"), "-", numOfColumns);
            stringBuilder.append("\n");
            stringBuilder.append(fitOneLineIfPossible(Res.getString(R.string.print_receipt_total_discount_label),
                    NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(totalDiscountAmount),
                    numOfColumns));
        }

        stringBuilder = appendRepeatingChars(stringBuilder.append("\n"), "-", numOfColumns);
        stringBuilder.append("\n");

        // Refund wording is used when the canceled-by lookup for this receipt's id is non-empty,
        // or when the receipt is a copy with a negative total; otherwise the purchase label is
        // used. Both cases pass the amount through the same positive formatter.
        if (mReceiptManager.getReceiptsCanceledByReceiptId(receipt.getId()).isEmpty() &&
                !(receipt.getDocumentType() == DocumentType.COPY.getId() && receipt.getTotal() < 0)) {
            stringBuilder.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_total_purchase),
                    NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(receipt.getTotal()),
                    numOfColumns));
        } else {
            stringBuilder.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_total_refund),
                    NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(receipt.getTotal()),
                    numOfColumns));
        }
        stringBuilder.append("\n");
        // if invoice references an advance receipt, print the advance items sum and the advance taxes
        if (receipt.getReferencedByReceiptId() != null &&
                receipt.getDocumentTypeEnum().equals(DocumentType.INVOICE)) {
            // Advance branch: the referenced receipt supplies two sums, the advance tax from its
            // fiscal tax items and the total of its item lines. With no tax items, the tax sum
            // stays 0.
            Receipt advanceReceipt = mReceiptManager.getReceiptById(receipt.getReferencedByReceiptId());
            double advanceTaxSum = 0, itemsSum = 0;
            InvoiceResult advanceInvoiceResult = advanceReceipt.getRsDataAsObject(InvoiceResult.class);
            if (advanceInvoiceResult != null && advanceInvoiceResult.getTaxItems() != null &&
                    advanceReceipt.getRsDataAsObject(InvoiceResult.class).getTaxItems().size() > 0) {
                for (TaxItem taxItem : advanceInvoiceResult.getTaxItems()) {
                    advanceTaxSum += taxItem.getAmount();
                }
            }
            for (ReceiptItem receiptItem : advanceReceipt.getReceiptItemList()) {
                itemsSum += receiptItem.getTotal();
            }

            stringBuilder.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_paid_with_advance),
                    NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(itemsSum),
                    numOfColumns));
            stringBuilder.append("\n");
            stringBuilder.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_advance_tax),
                    NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(advanceTaxSum),
                    numOfColumns));
            stringBuilder.append("\n");

            // For each current payment, advancePaidValue collects the negated amounts of matching
            // non-deleted advance payments, so the printed value is the payment plus those advance
            // amounts. For example, a payment of 30 with a matching advance payment of 70 prints
            // 100. A match needs the same payment integration id, or a single payment on the
            // current receipt.
            for (Payment payment : receipt.getPaymentList()) {
                double advancePaidValue = 0;
                for (Payment advancePayment : advanceReceipt.getNonDeletedPaymentList()) {
                    // finding advance payments of the same payment type as the current payment
                    // but if there is only one payment in current receipt, dont compare payment type
                    // nothing is counted when the receipt's payment type is the one excluded below
                    if ((advancePayment.getPaymentIntegrationId().equals(payment.getPaymentIntegrationId()) ||
                            receipt.getPaymentList().size() == 1) &&
                            !receipt.getPaymentType().getIntegrationId().equalsIgnoreCase("66c3cbd1-be00-4bc4-a590-6004afdbdfab")) {
                        advancePaidValue -= advancePayment.getAmount();
                    }
                }
                stringBuilder.append(fitOneLineIfPossible(mPaymentTypeManager.getPaymentType(payment.getPaymentIntegrationId()).getName(),
                        NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(payment.getAmount() - advancePaidValue),
                        numOfColumns));
                stringBuilder.append("\n");
            }
            // In this branch the amount-left line is always printed as zero.
            stringBuilder.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_amount_left),
                    NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(0.0),
                    numOfColumns));
            stringBuilder.append("\n");
        } else {
            // Without an advance, each payment prints under the name of its payment type, looked
            // up by integration id, with its own amount.
            for (Payment payment : receipt.getPaymentList()) {
                stringBuilder.append(fitOneLineIfPossible(mPaymentTypeManager.getPaymentType(payment.getPaymentIntegrationId()).getName(),
                        NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(payment.getAmount()),
                        numOfColumns));
                stringBuilder.append("\n");
            }
        }

        // change
        if (mBasicData.isChangeCalculationEnabled() && receipt.getCashReceived() != null && receipt.getCashChange() != null) {

            stringBuilder.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_cash_received),
                    NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(receipt.getCashReceived()),
                    numOfColumns));

            stringBuilder.append("\n");

            stringBuilder.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_cash_return),
                    NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(receipt.getCashChange()),
                    numOfColumns));

            stringBuilder.append("\n");
        }

        stringBuilder = appendRepeatingChars(stringBuilder, "=", numOfColumns).append("\n");

        // Non-fiscal document types repeat the not-a-fiscal-receipt title, centered over the full
        // width with spaces, before the tax table.
        if (!receipt.getDocumentTypeEnum().equals(DocumentType.INVOICE) &&
                !receipt.getDocumentTypeEnum().equals(DocumentType.ADVANCE)) {
            stringBuilder = appendRepeatingChars(append(stringBuilder,
                    center(Res.getString(R.string.rs_receipt_not_a_fiscal_receipt_title), numOfColumns, ' '),
                    true),
                    "=",
                    numOfColumns);
            stringBuilder.append("\n");
        }

        // The tax header uses the same quarter-width columns as the tax rows below, so the
        // headings line up with the values.
        stringBuilder.append(formatString(Res.getString(R.string.rs_receipt_tax_label), taxColumns, false));
        stringBuilder.append(formatString(Res.getString(R.string.rs_receipt_tax_name), taxColumns - 1, false));
        stringBuilder.append(formatString(Res.getString(R.string.rs_receipt_tax_rate), taxColumns, false));
        stringBuilder.append(formatString(Res.getString(R.string.rs_receipt_tax_amount), taxColumns + 1, false));

        // print taxes
        double totalTaxAmount = 0;
        // Each fiscal tax item adds a row and adds its amount to totalTaxAmount. With no tax
        // items, the header stands alone and the total tax prints as zero.
        if (invoiceResult.getTaxItems() != null && invoiceResult.getTaxItems().size() > 0) {
            for (TaxItem taxItem : invoiceResult.getTaxItems()) {
                stringBuilder.append("\n");
                stringBuilder.append(formatString(taxItem.getLabel(), taxColumns, false));
                stringBuilder.append(formatString(taxItem.getCategoryName(), taxColumns - 1, false));
                stringBuilder.append(formatString(
                        String.format("%s%%", NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(taxItem.getRate())),
                        taxColumns, false));
                stringBuilder.append(formatString(NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(taxItem.getAmount()),
                        taxColumns + 1, false));
                totalTaxAmount += taxItem.getAmount();
            }
            stringBuilder = appendRepeatingChars(stringBuilder.append("\n"), "-", numOfColumns);
            stringBuilder.append("\n");
        }

        stringBuilder.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_total_tax),
                NumberUtil.formatAsPositiveDecimalWithLocaleSeparatorWithoutGrouping(totalTaxAmount), numOfColumns));
        stringBuilder.append("\n");

        stringBuilder = appendRepeatingChars(stringBuilder, "=", numOfColumns).append("\n");

        // The first part ends here. The total part is set to an empty string, so every total
        // appears in the first part.
        text.setFirstPart(stringBuilder.toString());

        // totalPart
        text.setTotalPart("");

        // secondPart
        StringBuilder sb2 = new StringBuilder();

        // The second part formats the SDC date-time with the print pattern and then prints the
        // invoice number and counter. No newline follows the counter line.
        sb2.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_sdc_time),
                DateTimeUtil.getDate(invoiceResult.getSdcDateTime(), DateTimeFormat.RS_SDC_DATE_TIME_PRINT), numOfColumns));
        sb2.append("\n");

        sb2.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_sdc_invoice_no), String.valueOf(invoiceResult.getInvoiceNumber()), numOfColumns));
        sb2.append("\n");

        sb2.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_invoice_counter), String.valueOf(invoiceResult.getInvoiceCounter()), numOfColumns));

        text.setSecondPart(sb2.toString());


        // thirdPart
        StringBuilder sb3 = new StringBuilder();

        // The buyer signature line appears only on a copy with a negative total that has a partner
        // id.
        if (receipt.getDocumentTypeEnum().equals(DocumentType.COPY) && receipt.getTotal() < 0 &&
                receipt.getPartnerId() != null) {
            sb3.append(Res.getString(R.string.rs_receipt_buyer_signature));
            sb3.append(" _______________");
            sb3.append("\n");
        }

        // The closing banner mirrors the title: the end text over the full width for invoice and
        // advance receipts, and the half-width not-a-fiscal-receipt title otherwise.
        if (receipt.getDocumentTypeEnum().equals(DocumentType.INVOICE) ||
                receipt.getDocumentTypeEnum().equals(DocumentType.ADVANCE)) {
            sb3 = append(sb3, center(Res.getString(R.string.rs_receipt_end), numOfColumns, '='),
                    true);
        } else {
            sb3 = append(sb3, center(
                    String.format(" %s ",
                            Res.getString(R.string.rs_receipt_not_a_fiscal_receipt_title)),
                    numOfColumns / 2,
                    '='),
                    true);
        }

        // For an invoice paid with an advance, the receipts referenced by the referenced receipt
        // are looked up. The first one in the returned list supplies the fiscal number and
        // localized date-time of the last advance.
        if (receipt.getReferencedByReceiptId() != null &&
                receipt.getDocumentTypeEnum().equals(DocumentType.INVOICE)) {

            Receipt paidWithAdvReceipt = mReceiptManager.getReceiptById(receipt.getReferencedByReceiptId());

            List<Receipt> advanceReceipt = mReceiptManager.findAllReferencedReceipts(paidWithAdvReceipt);

            if (!advanceReceipt.isEmpty()) {
                String fiscalNumber = advanceReceipt.get(0).getReceiptFiscalNumber();
                String sdcDateTime = DateTimeUtil.getLocalizedDateTime(advanceReceipt.get(0).getDateTime());

                sb3.append("\n");
                sb3.append(fitOneLineIfPossible(Res.getString(R.string.rs_receipt_last_advance), fiscalNumber, numOfColumns));
                sb3.append("\n");
                sb3.append(formatStringKeepAllChars(sdcDateTime, numOfColumns));
                sb3.append("\n");
            }
        }

        // The order location name and the print remark are printed with formatStringKeepAllChars
        // at full width, each only when present.
        if (receipt.getOrderLocation() != null) {
            sb3.append("\n");
            sb3.append(formatStringKeepAllChars(receipt.getOrderLocation().getName(), numOfColumns));
            sb3.append("\n");
        }

        if (StringUtils.isNotEmpty(receipt.getPrintRemark())) {
            sb3.append(formatStringKeepAllChars(receipt.getPrintRemark(), numOfColumns));
            sb3.append("\n");
        }

        // The org unit footer comes before the company footer, and both go through the same append
        // helper used for the header lines.
        sb3 = append(sb3, mBasicData.getOrgUnitFooterText(), true);
        sb3 = append(sb3, mBasicData.getCompanyFooterText(), true);

        text.setEndPart(sb3.toString());

        return text;
    }


    /**
     * Picks a resource label from the document type and the refund flag. For copies the flag is
     * ignored and a negative receipt total decides instead. A type not listed here returns an
     * empty string.
     */
    private String getDocumentTypeLabel(Receipt receipt, boolean isRefundReceipt, DocumentType documentType) {
        switch (documentType) {
            case INVOICE:
                if (isRefundReceipt) {
                    return Res.getString(R.string.rs_receipt_normal_refund);
                } else {
                    return Res.getString(R.string.rs_receipt_normal_sale);
                }
            case COPY:
                if (receipt.getTotal() < 0) {
                    return Res.getString(R.string.rs_receipt_copy_refund);
                } else {
                    return Res.getString(R.string.rs_receipt_copy_sale);
                }
            case PROFORMA:
                if (isRefundReceipt) {
                    return Res.getString(R.string.rs_receipt_proforma_refund);
                } else {
                    return Res.getString(R.string.rs_receipt_proforma_sale);
                }
            case TRAINING:
                if (isRefundReceipt) {
                    return Res.getString(R.string.rs_receipt_training_refund);
                } else {
                    return Res.getString(R.string.rs_receipt_training_sale);
                }
            case ADVANCE:
                if (isRefundReceipt) {
                    return Res.getString(R.string.rs_receipt_advance_refund);
                } else {
                    return Res.getString(R.string.rs_receipt_advance_sale);
                }
        }

        return "";
    }

    /**
     * posUser must be non-null, since its POS code is read directly. An empty code yields an empty
     * string, so the cashier line is still printed.
     */
    private String getPosUserPosCodeOrEmpty(PosUser posUser) {
        if (StringUtils.isNotEmpty(posUser.getPosCode())) {
            return posUser.getPosCode();
        } else {
            return "";
        }
    }
}
