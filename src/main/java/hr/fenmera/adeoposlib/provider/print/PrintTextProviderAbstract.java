/*
 * Builds the plain-text printouts of a point-of-sale app: sales and order receipts, financial and
 * resource recapitulations, warehouse balance lists, card payment slips, a failed mobile payment
 * slip and a printer test line. Each builder reads the printer column count from BasicData and
 * sizes every column, rule and wrapped line from it. Labels come from string resources through
 * Res, and company and country settings decide which optional lines appear. Small shared helpers
 * do the layout: append skips empty values, formatString pads or clips to a fixed column,
 * formatStringKeepAllChars hard-wraps, center pads on both sides, and appendRepeatingChars draws
 * rules. The receipt builders return ReceiptPrintTextData split into a first part, total pieces
 * and a second part instead of one string.
 */
package hr.fenmera.adeoposlib.provider.print;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.helper.ResourceHelper;
import hr.fenmera.adeopos.integration.payment.card.m2pay.SlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.SevenPaySlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.viva.VivaSlipReceiptData;
import hr.fenmera.adeoposlib.calculator.AllTaxesHolder;
import hr.fenmera.adeoposlib.calculator.FinancialRecapitulation;
import hr.fenmera.adeoposlib.calculator.ResourceRecapDataHoder;
import hr.fenmera.adeoposlib.calculator.ResourcesRecapitulation;
import hr.fenmera.adeoposlib.calculator.ReverseChargeHolder;
import hr.fenmera.adeoposlib.calculator.TaxHolder;
import hr.fenmera.adeoposlib.calculator.TaxRecapitulationCalculatorFactory;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.Partner;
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
import hr.fenmera.adeoposlib.model.ResourceWithWarehouseBalance;
import hr.fenmera.adeoposlib.provider.IPrintTextProvider;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalPeriodOperation;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.MathUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * All fields are final and are set once in the constructor, and no method here writes to them.
 * Output therefore depends on the arguments, on BasicData settings read at call time, on the
 * string resources and, for the tip line, on the receipt manager's current tip.
 */
public abstract class PrintTextProviderAbstract implements IPrintTextProvider {
    
    /**
     * Generated line breaks use this line feed or the equal "\n" literal, and the card-slip
     * re-wrapping also splits on a bare \n.
     */
    protected final String NEW_LINE = "\n";
    protected final String SPACE = " ";

    /**
     * Supplies every layout and company setting used here: the printer column count that drives
     * all widths, the header and footer texts, the country flags, the print toggles and the
     * currency resolution. It is queried again on every call, so a changed setting shows on the
     * next printout.
     */
    protected final BasicData mBasicData;
    /**
     * Lists all POS users and resolves full names for the per-user cash section of the financial
     * recapitulation.
     */
    protected final UserManager mUserManager;
    /**
     * Used only for the tip on sales receipts: the tip comes from this manager's getTip, not from
     * the Receipt being printed.
     */
    protected final IReceiptManager mReceiptManager;

    /**
     * Supplies the payment type list and payment type names for recapitulations, and is passed to
     * the fiscalization check on receipts.
     */
    protected final IPaymentTypeManager mPaymentTypeManager;
    /**
     * Finds the tax that triggers the extra tax remark on receipts, and is handed to the tax
     * recapitulation calculator.
     */
    protected final ITaxManager taxManager;
    /**
     * Used only as an argument to ReceiptHelper.isHRNotF1Fiscalization when deciding whether the
     * fiscal code lines are printed.
     */
    protected final IPartnerManager mPartnerManager;

    /**
     * Stores the collaborators without checking them; a null one only fails when a method that
     * uses it runs.
     */
    public PrintTextProviderAbstract(BasicData basicData, UserManager userManager, IReceiptManager receiptManager,
                                     IPaymentTypeManager paymentTypeManager, ITaxManager taxManager,
                                     IPartnerManager partnerManager) {
        mBasicData = basicData;
        mUserManager = userManager;
        this.mReceiptManager = receiptManager;
        this.mPaymentTypeManager = paymentTypeManager;
        this.taxManager = taxManager;
        mPartnerManager = partnerManager;
    }

    /**
     * Prints a header from getRecapitulationHeaderData, a three-column caption row, one block per
     * resource and a closing total. Each resource name sits unclipped on its own line. Below it, a
     * blank first column pushes the quantity and total under their captions.
     */
    @Override
    public String getResourceRecapitulationPrintText(ResourcesRecapitulation recap, Date dateFrom, Date dateTo, PosUser posUser) {

        StringBuilder builder = new StringBuilder();
        builder.append(getRecapitulationHeaderData(posUser, dateFrom, dateTo));
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        // Each column is floor(numOfColumns / 3), so with 32 columns every column is 10 wide and
        // the last 2 characters of each row stay unused.
        int colSize = (int) Math.floor(numOfColumns / 3d);

        builder.append(formatString(Res.getString(R.string.print_receipt_resource_name), colSize, false));
        builder.append(formatString(Res.getString(R.string.print_receipt_resource_quantity), colSize, false));
        builder.append(formatString(Res.getString(R.string.print_receipt_resource_total), colSize, false));
        builder.append(NEW_LINE);

        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        // Each entry starts with a line break, so the rows follow the rule without a blank line.
        // The last row is closed by the line break after the loop.
        for (ResourceRecapDataHoder dataHoder : recap.getResourceRecapDataHoderList()) {
            builder.append(NEW_LINE);
            builder.append(dataHoder.getResourceName());
            builder.append(NEW_LINE);
            // Padding a single space with postfix true gives an empty column of colSize
            // characters. Quantity and total are right-aligned, because formatString with postfix
            // false pads on the left.
            builder.append(formatString(SPACE, colSize, true));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(dataHoder.getQty()), colSize,
                    false));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(dataHoder.getTotal()), colSize,
                    false));
        }

        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        // The total row is split into two halves by integer division. At 33 columns each half is
        // 16, so the row is 32 wide and the label is left-aligned while the amount is
        // right-aligned.
        builder.append(formatString(Res.getString(R.string.print_receipt_total), numOfColumns / 2, true));
        builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(recap.getTotal()), numOfColumns / 2, false));
        return builder.toString();
    }

    /**
     * Builds a card slip from structured SlipReceiptData: a merchant or customer caption, the
     * company lines, then labelled fields that are each hard-wrapped to the printer width. Fields
     * passed through append vanish, newline included, when empty. Labelled fields built with
     * String.format always print their label, even when the value is missing.
     */
    @Override
    public String getBraberixSlipPrintText(SlipReceiptData data, boolean isMerchantSlip, boolean lastForOrder) {
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        StringBuilder builder = new StringBuilder();

        if (isMerchantSlip) {
            builder = append(builder, Res.getString(R.string.card_payment_slip_merchant_slip), true);
        } else {
            builder = append(builder, Res.getString(R.string.card_payment_slip_customer_slip), true);
        }

        builder = append(builder, mBasicData.getCompanyName(), true);
        builder = append(builder, mBasicData.getAddress(), false);
        // The city follows the address on the same line after a comma, and only when it is
        // non-empty. The explicit line break afterwards closes that line even when both address
        // and city are empty.
        if (StringUtils.isNotEmpty(mBasicData.getCompanyCity())) {
            builder = append(builder, ", " + mBasicData.getCompanyCity(), false);
        }
        builder.append(NEW_LINE);


        // Every "label value" pair goes through formatStringKeepAllChars, so a value longer than
        // the row is cut into full-width chunks rather than truncated.
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.sct_show_receipts_for_day), data.getDate()),
                numOfColumns));
        builder.append(NEW_LINE);

        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.print_receipt_time), data.getTime()),
                numOfColumns));
        builder.append(NEW_LINE);

        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.card_payment_slip_caption_mid), data.getMid()),
                numOfColumns));
        builder.append(NEW_LINE);

        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.card_payment_slip_caption_tid), data.getTid()),
                numOfColumns));
        builder.append(NEW_LINE);

        builder = append(builder, data.getCardSchemeName(), true);

        builder = append(builder, data.getMaskedCardNumber(), true);

        builder.append(formatStringKeepAllChars(String.format("%s %s",
                Res.getString(R.string.card_payment_slip_caption_entry_mode), data.getEntryMode()), numOfColumns));
        builder.append(NEW_LINE);

        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.card_payment_slip_caption_reference),
                data.getReferenceNumber()), numOfColumns));
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        builder = append(builder, data.getTransactionType(), true);

        builder.append(formatStringKeepAllChars(data.getAmount(), numOfColumns));
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        builder = append(builder, Res.getString(R.string.card_payment_slip_caption_emv_details_value), true);

        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.card_payment_slip_caption_aid),
                data.getAid()), numOfColumns));
        builder.append(NEW_LINE);
        // The format places a space argument and a literal space on each side, so a status of OK
        // prints as "  OK  " before wrapping.
        builder.append(formatStringKeepAllChars(String.format("%s %s %s", SPACE, data.getFinancialStatus(), SPACE), numOfColumns));
        builder.append(NEW_LINE);

        builder = append(builder, data.getStatus(), true);
        builder.append(NEW_LINE);



        // Only the last merchant slip of an order gets two blank lines and then a full-width
        // underscore rule. Customer slips and earlier merchant slips skip it.
        if (lastForOrder && isMerchantSlip) {
            builder.append(NEW_LINE);
            builder.append(NEW_LINE);
            builder = appendRepeatingChars(builder, "_", numOfColumns);
            builder.append(NEW_LINE);
        }

        // Merchant slips end with one extra line break more than customer slips.
        if (isMerchantSlip) {
            builder.append(NEW_LINE);
        }

        builder.append(NEW_LINE);

        return builder.toString();
    }


    /**
     * Reformats a slip that arrives as finished text. Lines that already fit the printer are
     * copied unchanged. Longer lines are trimmed and then either cut, when they are made only of
     * dashes, or re-wrapped word by word by trimMiddleSpaces. The closing lines match the other
     * slips: an underscore rule after the last merchant slip of an order, and extra trailing
     * breaks.
     */
    @Override
    public String getWorldlineSlipPrintText(String slip, boolean isMerchantSlip, boolean lastForOrder) {
        StringBuilder builder = new StringBuilder();
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        // String.split drops trailing empty strings, so blank lines at the very end of the slip
        // are not copied. Inner blank lines survive as empty parts.
        String[] parts = slip.split("\\n");
        for (String part: parts) {
            // The width check runs before trimming, so a short line keeps its leading spaces and
            // alignment. Only lines longer than numOfColumns are reshaped.
            if (part.length() <= numOfColumns) {
                builder.append(part);
                builder.append("\n");
                continue;
            }
            part = part.trim();
            // With 32 columns, a 40-character dash rule is cut to 32 dashes instead of being
            // wrapped onto a second line of 8.
            if (isLineAllDash(part)) {
                builder.append(trimDashes(part, numOfColumns));
            }
            else {
                builder.append(trimMiddleSpaces(part, numOfColumns));
            }
            builder.append("\n");
        }
        builder.append(NEW_LINE);

        if (lastForOrder && isMerchantSlip) {
            builder.append(NEW_LINE);
            builder.append(NEW_LINE);
            builder = appendRepeatingChars(builder, "_", numOfColumns);
            builder.append(NEW_LINE);
        }

        // A merchant slip gets one more line break. A customer slip gets a line holding six spaces
        // before the two final breaks.
        if (isMerchantSlip) {
            builder.append(NEW_LINE);
        } else {
            builder.append("      ");
        }

        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        return builder.toString();
    }



    /**
     * Lays out the slip from SevenPaySlipReceiptData: the company lines, a centred transaction
     * type, then a block of labelled fields each wrapped to the printer width, the amount with its
     * currency, and a centred action result. The customer copy adds two resource messages after
     * the EMV data.
     */
    @Override
    public String getSevenPaySlipPrintText(SevenPaySlipReceiptData data, boolean isMerchantSlip) {
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        StringBuilder builder = new StringBuilder();

        builder = append(builder, mBasicData.getCompanyName(), true);
        builder = append(builder, mBasicData.getAddress(), false);
        if (StringUtils.isNotEmpty(mBasicData.getCompanyCity())) {
            builder = append(builder, ", " + mBasicData.getCompanyCity(), false);
        }
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        // center pads with spaces on both sides. With a width of 10, "SALE" becomes "   SALE   ":
        // floor((10 - 4) / 2) = 3 spaces before, then spaces until the width is reached.
        builder.append(center(data.getTransactionType(), numOfColumns, ' '));
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        //Timestamp
        builder.append(data.getTimestamp());
        builder.append(NEW_LINE);

        //STAN
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.seven_pay_slip_label_stan),
                data.getStan()), numOfColumns));
        builder.append(NEW_LINE);

        //MID
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.seven_pay_slip_label_mid),
                data.getMid()), numOfColumns));
        builder.append(NEW_LINE);

        //TID
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.seven_pay_slip_label_tid),
                data.getTid()), numOfColumns));
        builder.append(NEW_LINE);

        //Card number
        builder.append(formatStringKeepAllChars(String.format("%s %s", data.getCardType(), data.getMaskedCardNumber()), numOfColumns));
        builder.append(NEW_LINE);

        //AID
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.seven_pay_slip_label_aid),
                data.getAid()), numOfColumns));
        builder.append(NEW_LINE);

        //Approval number
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.seven_pay_slip_label_approval_num),
                data.getApprovalNumber()), numOfColumns));
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        //Amount
        builder.append(formatStringKeepAllChars(String.format(
                "%s %s %s", Res.getString(R.string.seven_pay_slip_label_amount), data.getAmount(), data.getCurrency()), numOfColumns));
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        builder.append(center(data.getActionResult(), numOfColumns, ' '));
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        //EMV tag
        builder.append(data.getCardApplicationName());
        builder.append(NEW_LINE);

        //AC
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.seven_pay_slip_label_arqc),
                data.getTransactionCryptogram()), numOfColumns));
        builder.append(NEW_LINE);

        //TSI
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.seven_pay_slip_label_tsi),
                data.getTsi()), numOfColumns));
        builder.append(NEW_LINE);

        // Both copies get one line break here. Only the customer copy then adds the two messages
        // and a line of six spaces before the closing breaks.
        if (isMerchantSlip) {
            builder.append(NEW_LINE);
        } else {
            builder.append(NEW_LINE);
            builder.append(Res.getString(R.string.seven_pay_slip_label_message_receipt));
            builder.append(NEW_LINE);

            builder.append(Res.getString(R.string.seven_pay_slip_label_tnx));
            builder.append(NEW_LINE);
            builder.append(NEW_LINE);
            builder.append("      ");
        }


        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        return builder.toString();
    }

    /**
     * Builds the slip from VivaSlipReceiptData with most lines centred on the printer width. The
     * reference line is printed label and value joined without a space and without wrapping. The
     * amount is suffixed with the company currency from BasicData, not a slip field. The labelled
     * identifier block at the end is wrapped like the other slips.
     */
    @Override
    public String getVivaSlipPrintText(VivaSlipReceiptData data, boolean isMerchantSlip) {
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        StringBuilder builder = new StringBuilder();

        // The merchant or customer caption is the only part that differs between the two copies;
        // every other line is the same.
        if (isMerchantSlip) {
            builder.append(center(Res.getString(R.string.viva_slip_label_merchant), numOfColumns, ' '));
        } else {
            builder.append(center(Res.getString(R.string.viva_slip_label_customer), numOfColumns, ' '));
        }
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        //Time
        builder.append(center(data.getTimestamp(), numOfColumns, ' '));
        builder.append(NEW_LINE);

        //Transaction ID
        builder.append(Res.getString(R.string.viva_slip_label_ref) + data.getClientTransactionId());
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        //Card type
        builder.append(center(data.getCardType(), numOfColumns, ' '));
        builder.append(NEW_LINE);

        //Card number
        builder.append(center(data.getAccountNumber(), numOfColumns, ' '));
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        //Action
        builder.append(center(data.getAction(), numOfColumns, ' '));
        builder.append(NEW_LINE);

        //Amount
        builder.append(center(data.getAmount() + " " + mBasicData.getCompanyCurrency(), numOfColumns, ' '));
        builder.append(NEW_LINE);

        // When no signature is needed, a centred notice is printed between blank lines. Otherwise
        // four empty lines are printed in its place, so both cases end up the same number of lines
        // down.
        if (!data.isNeedsSignature()) {
            builder.append(NEW_LINE);
            builder.append(center(Res.getString(R.string.viva_slip_label_signature_not_required), numOfColumns, ' '));
            builder.append(NEW_LINE);
            builder.append(NEW_LINE);
        } else {
            builder.append(NEW_LINE);
            builder.append(NEW_LINE);
            builder.append(NEW_LINE);
            builder.append(NEW_LINE);
        }

        // The approval and save-receipt captions are fixed resources and print whatever the slip
        // data says.
        builder.append(center(Res.getString(R.string.viva_slip_label_transaction_approved), numOfColumns, ' '));
        builder.append(NEW_LINE);

        builder.append(center(Res.getString(R.string.viva_slip_label_save_receipt), numOfColumns, ' '));
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        //STAN
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.viva_slip_label_stan),
                data.getReferenceNumber()), numOfColumns));
        builder.append(NEW_LINE);

        //TID
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.viva_slip_label_tid),
                data.getTid()), numOfColumns));
        builder.append(NEW_LINE);

        //RRN
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.viva_slip_label_rrn),
                data.getRrn()), numOfColumns));
        builder.append(NEW_LINE);


        //Auth
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.viva_slip_label_auth),
                data.getAuthorisationCode()), numOfColumns));
        builder.append(NEW_LINE);


        // Cancellation slips leave out the AID line; every other labelled line prints in both
        // cases.
        if (!data.isCancel()) {
            //AID
            builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.viva_slip_label_aid),
                    data.getAid()), numOfColumns));
            builder.append(NEW_LINE);
        }

        //Order code
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.viva_slip_label_order_code),
                data.getOrderCode()), numOfColumns));
        builder.append(NEW_LINE);


        // The slip ends with six spaces and no final line break.
        builder.append("      ");

        return builder.toString();
    }


    /**
     * Builds the slip printed when a mobile payment fails: the merchant heading, company and
     * tax-id lines, a rule, a failure heading, the payment transaction id, the receipt total and
     * the current date and time, then a refund note.
     */
    @Override
    public String getMobilePaymentFailedTxSlipPrintText(Receipt receipt, String paymentTransactionId) {
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        StringBuilder builder = new StringBuilder();

        // This caption and the failure heading below are fixed literals, not resources, so they
        // print the same in every locale.
        builder = append(builder, "Trgovac:", true);
        builder = append(builder, mBasicData.getCompanyName(), true);
        builder = append(builder, mBasicData.getAddress(), false);
        if (StringUtils.isNotEmpty(mBasicData.getCompanyCity())) {
            builder = append(builder, ", " + mBasicData.getCompanyCity(), false);
        }
        builder.append(NEW_LINE);

        // The tax-id line always prints its resource label, even when BasicData holds no number.
        // The trade name line is added only when its setting is on and the name is non-empty.
        builder = append(builder, Res.getString(R.string.print_recapitulation_oib) + " " + mBasicData.getHrOib(), true);
        if (mBasicData.isPrintOrgUnitDbaNameVisible() && StringUtils.isNotEmpty(mBasicData.getOrgUnitDbaName())) {
            builder = append(builder, mBasicData.getOrgUnitDbaName(), true);
        }
        // The rule is not followed by its own break; the two breaks after it end the rule line and
        // leave one blank line.
        builder = appendRepeatingChars(builder, "-", numOfColumns);

        builder.append(NEW_LINE);
        builder.append(NEW_LINE);
        builder.append("TRANSAKCIJA NIJE USPJELA*");
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        builder = append(builder, Res.getString(R.string.transaction_id), true);
        builder = append(builder, paymentTransactionId, true);
        // The total goes through %s, so it prints Double.toString output without locale
        // separators, e.g. 12.5 prints as "12.5". The currency is resolved for the current date,
        // not for the receipt's date.
        builder = append(builder, String.format("%s %s %s", Res.getString(R.string.print_receipt_total),
                receipt.getTotal(),
                mBasicData.getDateResolvedHRCurrency(DateTimeUtil.getCurrentDateTime())), true);

        // The date and time printed are the moment of printing, not the receipt's own timestamp.
        builder = append(builder, Res.getString(R.string.date_and_time), true);
        builder = append(builder, DateTimeUtil.getLocalizedCurrentDateTime(), true);
        builder.append(NEW_LINE);

        builder = append(builder, Res.getString(R.string.mpp_tx_failed_refund_note), true);
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);
        return builder.toString();
    }

    /**
     * The test page is one resource string followed by two line breaks, the first from append and
     * the second explicit. If the resource is empty, only the single explicit break is produced.
     */
    @Override
    public String getTestPrinterPrintText() {
        StringBuilder builder = new StringBuilder();
        builder = append(builder, Res.getString(R.string.print_test_string), true);
        builder.append(NEW_LINE);
        return builder.toString();
    }

    /**
     * Thin public entry point; all layout is done by the protected
     * assembleWarehouseBalanceTextForPrint.
     */
    @Override
    public String getWarehouseBalancePrintText(List<ResourceWithWarehouseBalance> resourceWithWarehouseBalanceList, boolean displayCodeInPrintedWarehouseBalance) {
        return assembleWarehouseBalanceTextForPrint(resourceWithWarehouseBalanceList, displayCodeInPrintedWarehouseBalance);
    }

    /**
     * Assembles a sales receipt into three pieces of ReceiptPrintTextData. firstPart holds the
     * header, receipt details and the item table. totalText, totalValue and totalPart describe the
     * total. secondPart holds tip or dual-currency continuation, cash change, the tax
     * recapitulation, fiscal codes and footers. A new StringBuilder starts each piece, so no text
     * is shared between them.
     */
    protected ReceiptPrintTextData assembleReceiptTextForPrint(Receipt receipt) {
        ReceiptPrintTextData data = new ReceiptPrintTextData();

        // The currency label is resolved for the receipt's own date and reused for the discount,
        // total, tip and cash lines.
        String currency = mBasicData.getDateResolvedHRCurrency(receipt.getDateTime());
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        StringBuilder builder = new StringBuilder();

        // The receipt must carry a PosUser, because getPosUserPresentationString reads fields from
        // it without a null check.
        PosUser posUser = receipt.getPosUser();

        // In Slovenia with KDS, the print remark holds the order number, so it goes at the top.
        // The remark line further down is skipped in that case so it does not print twice.
        if (mBasicData.isCompanyInSlovenia() && mBasicData.isKDSIntegrationEnabled()) {
            String orderNumberLabel = String.format("%s%s",
                    Res.getString(R.string.kds_order_number_label),
                    receipt.getPrintRemark());
            builder = append(builder, orderNumberLabel, true);
            builder.append(NEW_LINE);
            builder.append(NEW_LINE);
        }


        // For Slovak copies, the copy title is centred over the whole printer width with '='
        // padding. With 32 columns and a 10-character title there are 11 '=' on each side.
        if (mBasicData.isCompanyInSlovakia() && receipt.getCopyNumber() != null && receipt.getCopyNumber() > 0) {
            String slovakReceiptInfoDuplicateLabel = Res.getString(R.string.sk_receipt_copy_title);
            builder = append(builder, center(slovakReceiptInfoDuplicateLabel, numOfColumns, '='), true);
        }

        // The numbered copy line is controlled by its own setting, so a Slovak copy can show both
        // the title and this line.
        if (mBasicData.isPrintNumberOfCopiesInfoVisible() && receipt.getCopyNumber() != null && receipt.getCopyNumber() > 0) {
            builder = append(builder, Res.getString(R.string.print_copy_number) + " " + receipt.getCopyNumber(), true);
            builder.append(NEW_LINE);
        }

        // append drops empty header texts together with their newline, so missing texts leave no
        // blank lines.
        builder = append(builder, mBasicData.getCompanyHeaderText(), true);
        builder = append(builder, mBasicData.getOrgUnitHeaderText(), true);
        builder = append(builder, mBasicData.getCompanyName(), true);
        builder = append(builder, mBasicData.getAddress(), false);
        if (StringUtils.isNotEmpty(mBasicData.getCompanyCity())) {
            builder = append(builder, ", " + mBasicData.getCompanyCity(), false);
        }
        builder.append(NEW_LINE);

        //HR
        builder = append(builder, Res.getString(R.string.print_receipt_oib) + " " + mBasicData.getHrOib(), false);

        // Each optional identity line starts with its own line break, because the line before it
        // was appended without one. That keeps the lines separate without leaving a trailing blank
        // line.
        if (StringUtils.isNotEmpty(mBasicData.getVatId())) {
            builder.append(NEW_LINE);
            builder = append(builder, Res.getString(R.string.print_receipt_vat_id) + " " + mBasicData.getVatId(), false);
        }

        if (mBasicData.isPrintOrgUnitDbaNameVisible() && StringUtils.isNotEmpty(mBasicData.getOrgUnitDbaName())) {
            builder.append(NEW_LINE);
            builder = append(builder, mBasicData.getOrgUnitDbaName(), false);
        }

        // The org-unit name ends its line only when an address or city follows. Otherwise the
        // break after this block closes it.
        if (mBasicData.isPrintOrgUnitAddressVisible()) {
            builder.append(NEW_LINE);
            builder = append(builder, mBasicData.getOrgUnitName(), StringUtils.isNotEmpty(mBasicData.getOrgUnitAddress()) ||
                    StringUtils.isNotEmpty(mBasicData.getOrgUnitCity()));
            builder = append(builder, mBasicData.getOrgUnitAddress(), false);
            if (StringUtils.isNotEmpty(mBasicData.getOrgUnitCity())) {
                builder = append(builder, ", " + mBasicData.getOrgUnitCity(), false);
            }
        }

        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        // The e-invoice title is centred in half the printer width. With 32 columns and a
        // 6-character title including its two spaces, the result is 5 '=' on each side, 16
        // characters in total.
        if (ReceiptHelper.isHRF2Invoice(receipt, mBasicData)) {
            String einvoiceReceiptTitle = String.format(" %s ", Res.getString(R.string.hr_receipt_e_invoice_receipt_title));
            builder = append(builder, center(einvoiceReceiptTitle, numOfColumns / 2, '='), true);
            builder = appendRepeatingChars(builder, "-", numOfColumns);
            builder.append(NEW_LINE);
        }

        //Date and Time
        builder.append(Res.getString(R.string.print_receipt_time));
        builder.append(SPACE);
        builder.append(DateTimeUtil.getLocalizedDateTime(receipt.getDateTime()));
        builder.append(NEW_LINE);

        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.print_receipt_publisher),
                getPosUserPresentationString(posUser)), numOfColumns));
        builder.append(NEW_LINE);

        // The receipt must have a payment type, because its name is read without a null check.
        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.print_receipt_payment_type),
                receipt.getPaymentType().getName()), numOfColumns));
        builder.append(NEW_LINE);

        // The paper invoice label and number print on separate lines, and only when the number is
        // non-empty after trimming.
        if (StringUtils.isNotEmptyTrimed(receipt.getPaperInvoiceNumber())) {
            builder.append(formatStringKeepAllChars(Res.getString(R.string.sct_receipt_details_paper_invoice_number_label), numOfColumns));
            builder.append(NEW_LINE);
            builder.append(formatStringKeepAllChars(receipt.getPaperInvoiceNumber(), numOfColumns));
            builder.append(NEW_LINE);
        }

        // The fiscal number label always prints with its trailing space, and the number is added
        // only when present.
        String receiptFiscalNumberText = Res.getString(R.string.print_receipt_receipt_fiscal_number) + " ";
        receiptFiscalNumberText = StringUtils.isNotEmpty(receipt.getReceiptFiscalNumber())
                ? receiptFiscalNumberText + receipt.getReceiptFiscalNumber() : receiptFiscalNumberText;
        builder.append(formatStringKeepAllChars(receiptFiscalNumberText, numOfColumns));
        builder.append(NEW_LINE);

        if (receipt.getOrderLocation() != null) {
            builder.append(formatStringKeepAllChars(receipt.getOrderLocation().getName(), numOfColumns));
            builder.append(NEW_LINE);
        }

        // The client label prints whenever a partner id is set, even if the partner cannot be
        // loaded or has no name. In that case the line holds the label alone.
        if (receipt.getPartnerId() != null) {
            String client = Res.getString(R.string.print_receipt_client) + " ";
            Partner partner = receipt.getPartner();
            if (partner != null && StringUtils.isNotEmpty(partner.getPartnerName())) {
                // The client text is built as name, address, "zip city" and identification number,
                // joined by ", ", and any empty part is left out along with its separator.
                StringBuilder clientData = new StringBuilder();
                if (StringUtils.isNotEmpty(partner.getPartnerName())) {
                    clientData.append(formatPartnerName(partner.getPartnerName()));
                }
                if (StringUtils.isNotEmpty(partner.getAddress())) {
                    clientData.append(", ");
                    clientData.append(partner.getAddress());
                }
                if (StringUtils.isNotEmpty(partner.getCity())) {
                    clientData.append(", ");
                    // The zip code is printed only together with a city and only in front of it; a
                    // zip without a city is not printed.
                    if (StringUtils.isNotEmpty(partner.getZip())) {
                        clientData.append(partner.getZip());
                        clientData.append(" ");
                    }
                    clientData.append(partner.getCity());
                }

                if (StringUtils.isNotEmpty(partner.getIdentificationNumber())) {
                    clientData.append(", ");
                    clientData.append(partner.getIdentificationNumber());
                }
                client += clientData.toString();
            }
            builder.append(formatStringKeepAllChars(client, numOfColumns));
            builder.append(NEW_LINE);
        }


        if (StringUtils.isNotEmpty(receipt.getPrintRemark()) && !(mBasicData.isCompanyInSlovenia() && mBasicData.isKDSIntegrationEnabled())) {
            builder.append(formatStringKeepAllChars(receipt.getPrintRemark(), numOfColumns));
            builder.append(NEW_LINE);
        }

        // The additional discount block prints two lines: the percentage, and the retail amount
        // from MathUtil.getAdditionalRetailDiscount in parentheses with the currency. It appears
        // only when the percentage is above zero and the print setting is on.
        StringBuilder discountSubBuilder = new StringBuilder();
        if (receipt.getAdditionalDiscountPercent() > 0 && mBasicData.isPrintAdditionalDiscountVisible()) {
            discountSubBuilder.append(Res.getString(R.string.print_receipt_additional_discount));
            discountSubBuilder.append(SPACE);
            discountSubBuilder.append(NumberUtil.formatAsDecimalWithLocaleSeparator(receipt.getAdditionalDiscountPercent()));
            discountSubBuilder.append("%");
            discountSubBuilder.append(NEW_LINE);
            discountSubBuilder.append("(");
            discountSubBuilder.append(NumberUtil.formatAsDecimalWithLocaleSeparator(MathUtil.getAdditionalRetailDiscount(receipt)));
            discountSubBuilder.append(SPACE);
            discountSubBuilder.append(currency);
            discountSubBuilder.append(") ");
            discountSubBuilder.append(NEW_LINE);
        }
        if (StringUtils.isNotEmpty(discountSubBuilder.toString())) {
            builder.append(discountSubBuilder.toString());
        }


        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);


        // The item table has four columns when the discount column is shown and three otherwise.
        double printDiscoutDivisionFactor = 3;
        if (mBasicData.isPrintDiscountVisible()) {
            printDiscoutDivisionFactor = 4;
        }

        // With 32 columns and the discount shown, colSize is 8 and the columns are 8, 7, 8 and 9
        // wide, 32 in all. Without it, colSize is floor(32 / 3) = 10 and the columns are 10, 9 and
        // 11 wide.
        int colSize = (int) Math.floor(numOfColumns / printDiscoutDivisionFactor);


        builder.append(Res.getString(R.string.print_receipt_resource_name));
        builder.append(NEW_LINE);

        builder.append(formatString(Res.getString(R.string.print_receipt_resource_price), colSize, false));
        // Quantity is one character narrower and total one character wider than colSize, so the
        // row keeps the same overall width while giving amounts more room.
        builder.append(formatString(Res.getString(R.string.print_receipt_resource_quantity), colSize - 1, false));
        if (mBasicData.isPrintDiscountVisible()) {
            builder.append(formatString(Res.getString(R.string.print_receipt_resource_discount), colSize, false));
        }
        builder.append(formatString(Res.getString(R.string.print_receipt_resource_total), colSize + 1, false));
        builder.append(NEW_LINE);


        builder = appendRepeatingChars(builder, "-", numOfColumns);

        // Each item prints its name on its own unclipped line, then an optional note line, then
        // the right-aligned number columns.
        for (ReceiptItem receiptItem : receipt.getReceiptItemList()) {
            builder.append(NEW_LINE);
            builder.append(receiptItem.getResourceName());
            builder.append(NEW_LINE);

            if (StringUtils.isNotEmpty(receiptItem.getNote())) {
                builder.append(receiptItem.getNote());
                builder.append(NEW_LINE);
            }

            // The price is formatted without grouping separators, which keeps large amounts inside
            // the narrow columns.
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparatorWithoutGrouping(receiptItem.getResourcePrice()),
                    colSize, false));
            // The quantity uses the configured number of decimals, so it can differ in precision
            // from the money columns.
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparatorWithoutGrouping(receiptItem.getQty(), mBasicData.getQuantityDecimals()),
                    colSize - 1, false));


            if (mBasicData.isPrintDiscountVisible()) {
                // The discount column shows the money amount from MathUtil.getRetailDiscount for
                // price, quantity and percentage, not the percentage itself.
                double discount = MathUtil.getRetailDiscount(receiptItem.getResourcePrice(), receiptItem.getQty(), receiptItem.getDiscountPercent());
                builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparatorWithoutGrouping(discount),
                        colSize, false));
            }


            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparatorWithoutGrouping(receiptItem.getTotal()),
                    colSize + 1, false));
        }

        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        // firstPart ends with a full rule and a line break, so the total piece can follow
        // directly.
        data.setFirstPart(builder.toString());

        //Total
        String totalText = Res.getString(R.string.print_receipt_total);
        data.setTotalText(totalText);

        String secondCurrencyValue;


        // totalValueText is stored for callers that format the total themselves, and totalValue
        // holds the same text for the fixed-width total line built below.
        String totalValueText = String.format("%s %s", NumberUtil.formatAsDecimalWithLocaleSeparator(receipt.getTotal()),
                currency);
        data.setTotalValue(totalValueText);

        String totalValue = String.format("%s %s", NumberUtil.formatAsDecimalWithLocaleSeparator(receipt.getTotal()),
                currency);

        // Receipts dated before the currency transition date are converted with knToEur and
        // labelled EUR. Later receipts are converted with eurToKn and labelled HRK. The value is
        // only printed in the dual-currency branch.
        if (receipt.getDateTime().before(mBasicData.getCurrencyTransitionDate())) {
            secondCurrencyValue = String.format("%s EUR", NumberUtil.formatAsDecimalWithLocaleSeparator(
                    NumberUtil.knToEur(receipt.getTotal())));
        } else {
            secondCurrencyValue = String.format("%s HRK", NumberUtil.formatAsDecimalWithLocaleSeparator(
                    NumberUtil.eurToKn(receipt.getTotal())));
        }

        builder = new StringBuilder();
        // While dual-currency display is active for Croatia, totalPart holds two lines: the total,
        // then the other-currency value under it in the right half. No tip lines are printed in
        // this branch.
        if (mBasicData.isCompanyInCroatia() && !ResourceHelper.isDualCurrencyDisplayingFinished()) {
            builder.append(formatString(totalText, numOfColumns / 2, true));
            builder.append(formatString(totalValue, numOfColumns / 2, false));
            builder.append(NEW_LINE);

            builder.append(formatString(SPACE, numOfColumns / 2, true));
            builder.append(formatString(secondCurrencyValue, numOfColumns / 2, false));


            data.setTotalPart(builder.toString());

            builder = new StringBuilder();
        } else {
            builder.append(formatString(totalText, numOfColumns / 2, true));
            builder.append(formatString(totalValue, numOfColumns / 2, false));

            // When the manager's current tip is above zero, totalPart holds only the total line.
            // The tip amount and tip payment type lines then begin secondPart. The tip must have a
            // payment type, because its name is read directly.
            if (mReceiptManager.getTip() != null && mReceiptManager.getTip().getTotal() > 0) {
                data.setTotalPart(builder.toString());
                builder = new StringBuilder();
                builder.append(NEW_LINE);
                builder.append(formatString(Res.getString(R.string.print_receipt_tip), numOfColumns / 2, true));
                builder.append(
                        formatString(String.format("%s %s", NumberUtil.formatAsDecimalWithLocaleSeparator(mReceiptManager.getTip().getTotal()),
                                currency), numOfColumns / 2, false));
                builder.append(NEW_LINE);
                builder.append(formatString(Res.getString(R.string.print_receipt_payment_type), numOfColumns / 2, true));
                builder.append(formatString(mReceiptManager.getTip().getPaymentType().getName(), numOfColumns / 2, false));
            } else {
                data.setTotalPart(builder.toString());
                builder = new StringBuilder();
            }
        }
        // Whichever branch ran, secondPart continues with a line break and a full rule.
        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        // The cash received and change lines need the feature switch and both values present. If
        // either amount is null, the block and its rule are skipped.
        if (mBasicData.isChangeCalculationEnabled()) {
            if (receipt.getCashReceived() != null && receipt.getCashChange() != null) {
                builder.append(formatString(Res.getString(R.string.print_receipt_cash_received), numOfColumns / 2, true));
                builder.append(
                        formatString(
                                String.format("%s %s",
                                        NumberUtil.formatAsDecimalWithLocaleSeparator(receipt.getCashReceived()),
                                        currency),
                                numOfColumns / 2, false));
                builder.append(NEW_LINE);

                builder.append(formatString(Res.getString(R.string.print_receipt_cash_change), numOfColumns / 2, true));
                builder.append(
                        formatString(
                                String.format("%s %s",
                                        NumberUtil.formatAsDecimalWithLocaleSeparator(receipt.getCashChange()),
                                        currency),
                                numOfColumns / 2, false));
                builder.append(NEW_LINE);


                builder = appendRepeatingChars(builder, "-", numOfColumns);
                builder.append(NEW_LINE);
            }
        }

        // The tax table is always three equal columns of floor(numOfColumns / 3), whatever the
        // item table used.
        colSize = (int) Math.floor(numOfColumns / 3d);

        // The factory picks the calculator from BasicData, and the result holds the regular tax
        // rows and the reverse-charge rows separately.
        AllTaxesHolder taxRecapitulation = TaxRecapitulationCalculatorFactory
                .getTaxRecapitulationCalculator(mBasicData).getTaxRecapitulation(receipt, taxManager, mBasicData);

        //For print remark
        boolean isTagService = false;
        // Two fixed tax ids are tried in turn, and the second is used only when the first is not
        // found. When neither exists the remark is never printed.
        Tax tag = taxManager.find("74132ac6-8068-4dc1-a7d6-3a891179d3bc");
        if (tag == null) {
            tag = taxManager.find("d3963ea8-7a9c-4dc7-aa0a-2c88e8921d1d");
        }

        for (Map.Entry<String, TaxHolder> item : taxRecapitulation.getTaxHolderMap().entrySet()) {

            //For print remark
            if (!isTagService && tag != null) {
                // The flag is set by comparing tax labels, not ids, so any tax row whose label
                // equals the found tax's label turns the remark on. Each row's label must be
                // non-null, because equals is called on it.
                if (item.getValue().getTaxLabel().equals(tag.getLabel())) {
                    isTagService = true;
                }
            }

            builder.append(NEW_LINE);

            // Each tax row shows the label, the net amount with discount and the tax amount, each
            // in a left-padded column of colSize.
            builder.append(formatString(item.getValue().getTaxLabel(), colSize, false));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(item.getValue().getNetAmountWithDiscount()),
                    colSize, false));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(item.getValue().getTaxAmount()),
                    colSize, false));
        }


        // Each reverse-charge row prints its label across the full width after a blank line, then
        // quantity, "x amount" and total in three columns.
        for (Map.Entry<String, ReverseChargeHolder> rcItem : taxRecapitulation.getReverseChargeHolderMap().entrySet()) {
            builder.append(NEW_LINE);
            builder.append(NEW_LINE);
            builder.append(formatString(rcItem.getValue().getTaxLabel(), numOfColumns, true));
            builder.append(NEW_LINE);

            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(rcItem.getValue().getQty()), colSize, false));
            builder.append(formatString(String.format("x %s", NumberUtil.formatAsDecimalWithLocaleSeparator(rcItem.getValue().getAmount())), colSize, false));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(rcItem.getValue().getTotal()), colSize, false));
        }

        // The closing rule and the remark appear only when at least one tax or reverse-charge row
        // printed. The remark flag can only be set inside the tax loop anyway.
        if (taxRecapitulation.getTaxHolderMap().entrySet().size() > 0 ||
                taxRecapitulation.getReverseChargeHolderMap().entrySet().size() > 0) {
            builder.append(NEW_LINE);
            builder = appendRepeatingChars(builder, "-", numOfColumns);
            builder.append(NEW_LINE);

            //Print remark
            if (isTagService) {
                // The remark is followed by its own rule, so it sits in a boxed section after the
                // tax table.
                builder.append(Res.getString(R.string.travel_agency_tax_print_remark));
                builder.append(NEW_LINE);
                builder = appendRepeatingChars(builder, "-", numOfColumns);

                builder.append(NEW_LINE);
            }
        }

        // The two fiscal code lines print when registration is enabled and the receipt does not
        // fall under the non-F1 case. Each label is printed even when its code is still null, with
        // an empty value.
        if (mBasicData.isRsRegistrationEnabled() &&
                !ReceiptHelper.isHRNotF1Fiscalization(receipt, mPartnerManager, mPaymentTypeManager, mBasicData)) {
            builder.append(formatStringKeepAllChars(Res.getString(R.string.receipt_property_zk)
                    + (receipt.getZk() != null ? receipt.getZk() : ""), numOfColumns));
            builder.append(NEW_LINE);
            builder.append(formatStringKeepAllChars(Res.getString(R.string.receipt_property_jir)
                    + (receipt.getJir() != null ? receipt.getJir() : ""), numOfColumns));
            builder.append(NEW_LINE);

            builder = appendRepeatingChars(builder, "-", numOfColumns);
            builder.append(NEW_LINE);
        }


        // Second part
        if (mBasicData.isCompanyInCroatia() && !ResourceHelper.isDualCurrencyDisplayingFinished()) {
            // The conversion note is added while dual-currency display is still active for
            // Croatian companies, the same condition as the two-line total.
            builder = append(builder, Res.getString(R.string.kn_eur_conversion_currency), true);
        }

        // Footers come last, org unit first and then company, and append drops either one when
        // empty.
        builder = append(builder, mBasicData.getOrgUnitFooterText(), true);

        builder = append(builder, mBasicData.getCompanyFooterText(), true);

        data.setSecondPart(builder.toString());

        return data;
    }

    /**
     * Builds the order receipt in the same three pieces as the sales receipt, with a shorter
     * content. There is no company header, and two heading resources stand in for it. There is no
     * tax recapitulation, fiscal codes, tip or change. The footer adds a disclaimer before the
     * org-unit and company footers.
     */
    protected ReceiptPrintTextData assembleReceiptOrderTextForPrint(Receipt receipt) {
        ReceiptPrintTextData data = new ReceiptPrintTextData();

        String currency = mBasicData.getDateResolvedHRCurrency(receipt.getDateTime());
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        StringBuilder builder = new StringBuilder();

        PosUser posUser = receipt.getPosUser();

        builder = append(builder, Res.getString(R.string.print_receipt_order_additional_text), true);
        builder = append(builder, Res.getString(R.string.print_receipt_order_text), true);

        //Date and Time
        builder.append(Res.getString(R.string.print_receipt_time));
        builder.append(SPACE);
        builder.append(DateTimeUtil.getLocalizedDateTime(receipt.getDateTime()));
        builder.append(NEW_LINE);


        builder.append(formatStringKeepAllChars(String.format("%s %s", Res.getString(R.string.print_receipt_publisher),
                getPosUserPresentationString(posUser)), numOfColumns));
        builder.append(NEW_LINE);

        builder.append(NEW_LINE);


        // The client label is prepared for every order but printed only when a partner id is set.
        // Unlike the sales receipt, no zip code is printed before the city.
        String client = Res.getString(R.string.print_receipt_client) + " ";
        if (receipt.getPartnerId() != null) {

            Partner partner = receipt.getPartner();
            if (partner != null && StringUtils.isNotEmpty(partner.getPartnerName())) {
                StringBuilder clientData = new StringBuilder();
                if (StringUtils.isNotEmpty(partner.getPartnerName())) {
                    clientData.append(formatPartnerName(partner.getPartnerName()));
                }
                if (StringUtils.isNotEmpty(partner.getAddress())) {
                    clientData.append(", ");
                    clientData.append(partner.getAddress());
                }
                if (StringUtils.isNotEmpty(partner.getCity())) {
                    clientData.append(", ");
                    clientData.append(partner.getCity());
                }

                if (StringUtils.isNotEmpty(partner.getIdentificationNumber())) {
                    clientData.append(", ");
                    clientData.append(partner.getIdentificationNumber());
                }
                client += clientData.toString();
            }
            builder.append(formatStringKeepAllChars(client, numOfColumns));
            builder.append(NEW_LINE);
        }


        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);


        // The width is divided by 4 while only three columns are printed. With 32 columns each
        // column is 8 wide and the row uses 24 characters.
        int colSize = (int) Math.floor(numOfColumns / 4d);


        builder.append(Res.getString(R.string.print_receipt_resource_name));
        builder.append(NEW_LINE);

        builder.append(formatString(Res.getString(R.string.print_receipt_resource_price), colSize, false));
        builder.append(formatString(Res.getString(R.string.print_receipt_resource_quantity), colSize, false));
        builder.append(formatString(Res.getString(R.string.print_receipt_resource_total), colSize, false));
        builder.append(NEW_LINE);


        builder = appendRepeatingChars(builder, "-", numOfColumns);


        for (ReceiptItem receiptItem : receipt.getReceiptItemList()) {
            builder.append(NEW_LINE);
            builder.append(receiptItem.getResourceName());
            builder.append(NEW_LINE);

            // Unlike the sales receipt, the order table uses the grouping formatter for price and
            // total, and every column is the same width.
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(receiptItem.getResourcePrice()), colSize, false));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(receiptItem.getQty(), mBasicData.getQuantityDecimals()), colSize, false));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(receiptItem.getTotal()), colSize, false));
        }

        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        data.setFirstPart(builder.toString());

        //Total
        String totalText = Res.getString(R.string.print_receipt_total);
        data.setTotalText(totalText);


        String totalValueText = String.format("%s %s", NumberUtil.formatAsDecimalWithLocaleSeparator(receipt.getTotal()),
                currency);
        data.setTotalValue(totalValueText);

        // totalPart is a single line with the label in the left half and the amount right-aligned
        // in the right half.
        builder = new StringBuilder();
        builder.append(formatString(totalText, numOfColumns / 2, true));
        builder.append(formatString(String.format("%s %s", NumberUtil.formatAsDecimalWithLocaleSeparator(receipt.getTotal()),
                currency), numOfColumns / 2, false));

        data.setTotalPart(builder.toString());

        // secondPart is a rule, two blank lines, the disclaimer and the two footers. append leaves
        // out any empty one of the last three.
        builder = new StringBuilder();

        //Footer
        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);
        builder.append(NEW_LINE);

        builder.append(NEW_LINE);

        builder = append(builder, Res.getString(R.string.print_receipt_order_disclaimer), true);

        builder = append(builder, mBasicData.getOrgUnitFooterText(), true);

        builder = append(builder, mBasicData.getCompanyFooterText(), true);

        data.setSecondPart(builder.toString());

        return data;
    }

    /**
     * Builds the financial recapitulation. After the header come per-payment-type totals, tip
     * totals for Croatia, and the tax and reverse-charge table. Next is either the fiscal period
     * movements with a computed deposit state, or a plain cash, POS total and deposit summary.
     * Last come per-user cash sums. skipStateFiscalPeriodOperation hides and ignores State
     * entries. skipFiscalPeriod forces the plain summary. isDayEnd chooses which deposit line is
     * printed.
     */
    protected String assembleFinancialRecapitulationTextForPrint(FinancialRecapitulation recap, PosUser posUser,
                                                                 Date dateFrom, Date dateTo, Double lastDeposit,
                                                                 boolean skipStateFiscalPeriodOperation,
                                                                 boolean skipFiscalPeriod, boolean isDayEnd) {
        StringBuilder builder = new StringBuilder();
        builder.append(getRecapitulationHeaderData(posUser, dateFrom, dateTo));
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        // Name and amount rows use two halves of integer width. At 33 columns each half is 16.
        int width = numOfColumns / 2;
        List<PaymentType> paymentTypeList = mPaymentTypeManager.getPaymentTypesWithoutMultiPayment();

        // Sums are looked up by each payment type's integration id. A type with no entry passes a
        // null amount on to getPaymentTypeSumText.
        for (PaymentType pt : paymentTypeList) {
            builder.append(getPaymentTypeSumText(pt.getIntegrationId(), recap.getPaymentTypeSumMap().get(pt.getIntegrationId()), width));
        }
        builder.append(formatString(Res.getString(R.string.print_recapitulation_total), width, true));
        builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(recap.getTotalPaymentTypesSum()), width, false));
        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        // The tips block repeats the payment type list with the tip sums and its own total, and
        // only for companies in Croatia.
        if (mBasicData.isCompanyInCroatia()) {
            builder.append(Res.getString(R.string.recapitulation_tips_label)); //tips label
            builder.append(NEW_LINE);
            builder.append(NEW_LINE);

            for (PaymentType pt : mPaymentTypeManager.getPaymentTypesWithoutMultiPayment()) {
                builder.append(getPaymentTypeSumText(pt.getIntegrationId(), recap.getPaymentTypeTipsSumMap().get(pt.getIntegrationId()), width));
            }
            builder.append(formatString(Res.getString(R.string.print_recapitulation_total), width, true));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(recap.getTotalPaymentTypesTipsSum()), width, false));
            builder.append(NEW_LINE);
            builder = appendRepeatingChars(builder, "-", numOfColumns);
            builder.append(NEW_LINE);

        }

        // The tax table uses three equal columns, e.g. 10 each for 32 columns.
        int colSize = (int) Math.floor(numOfColumns / 3d);

        AllTaxesHolder taxRecapitulation = recap.getTaxRecapitulation();

        for (Map.Entry<String, TaxHolder> item : taxRecapitulation.getTaxHolderMap().entrySet()) {
            builder.append(NEW_LINE);

            builder.append(formatString(item.getValue().getTaxLabel(), colSize, false));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(item.getValue().getNetAmountWithDiscount()), colSize, false));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(item.getValue().getTaxAmount()), colSize, false));
        }

        // The reverse-charge map is checked for null here, while the regular tax map is iterated
        // directly.
        if (taxRecapitulation.getReverseChargeHolderMap() != null) {
            for (Map.Entry<String, ReverseChargeHolder> rcItem : taxRecapitulation.getReverseChargeHolderMap().entrySet()) {
                builder.append(NEW_LINE);
                builder.append(NEW_LINE);
                builder.append(formatString(rcItem.getValue().getTaxLabel(), numOfColumns, true));
                builder.append(NEW_LINE);

                builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(rcItem.getValue().getQty()), colSize, false));
                builder.append(formatString(String.format("x %s", NumberUtil.formatAsDecimalWithLocaleSeparator(rcItem.getValue().getAmount())), colSize, false));
                builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(rcItem.getValue().getTotal()), colSize, false));
            }
        }

        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        builder.append(NEW_LINE);

        // The fiscal period section needs the advanced period setting, no skip request and a
        // non-null transaction list. Otherwise the plain summary in the else branch prints.
        if (mBasicData.isAdvancedPosPeriodEnabled() && !skipFiscalPeriod && recap.getFiscalPeriodTransactions() != null) {
            Double paymentTypeSum = getAmount(recap.getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f"));

            // The cash line here adds the cash tips to the cash payment sum, so it shows cash
            // received before deposits are applied.
            builder.append(nameValueFormat(R.string.print_recapitulation_cash_total_wo_deposit, " ",
                    NumberUtil.formatAsDecimalWithLocaleSeparator(paymentTypeSum + recap.getTotalTipsCashSum()), NEW_LINE));
            builder.append(NEW_LINE);

            // Like the line above, this goes through getAmount, so a payment type with no
            // entry counts as 0.
            double dailyAccountState = getAmount(recap.getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f"));
            FiscalPeriodTransaction stateTransaction = null;

            // Guards the rule that only the first Initial transaction adds its amount to the
            // running state. Later Initial entries are printed but do not count.
            boolean initialOperationAdded = false;

            for (FiscalPeriodTransaction fiscalTransaction : recap.getFiscalPeriodTransactions()) {
                boolean skip = false;

                //Sum initial amount only once
                if (fiscalTransaction.getOperation().equals(FiscalPeriodOperation.Initial.name())) {
                    // Each transaction must have a non-null operation, since equals is called on
                    // it. Initial is matched by comparing with the enum constant's name.
                    if (!initialOperationAdded) {
                        initialOperationAdded = true;
                        dailyAccountState += fiscalTransaction.getAmount();
                    }
                }

                // With skipStateFiscalPeriodOperation set, State entries are neither printed nor
                // used for the final state. Every other operation is still counted.
                if (skipStateFiscalPeriodOperation && fiscalTransaction.getOperation().equals(FiscalPeriodOperation.State.name())) {
                    skip = true;
                }

                if (!skip) {
                    // Each printed transaction takes two lines: its timestamp padded to the full
                    // width, then the operation name and amount in halves shifted by one. At 32
                    // columns the halves are 15 and 17.
                    builder.append(formatString(DateTimeUtil.getLocalizedDateTime(fiscalTransaction.getDateTime()), numOfColumns, true));
                    builder.append(NEW_LINE);
                    colSize = (int) Math.floor(numOfColumns / 2d);
                    // Every stored operation string must match a FiscalPeriodOperation constant
                    // name, or valueOf throws. The printed text is the constant's toString, which
                    // may differ from the stored name.
                    builder.append(formatString(FiscalPeriodOperation.valueOf(fiscalTransaction.getOperation()).toString(), colSize - 1, false));
                    builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(fiscalTransaction.getAmount()), colSize + 1, false));
                    builder.append(NEW_LINE);
                }



                // Credit subtracts and Deposit adds. Initial was handled above, and any other
                // non-State operation changes nothing. Example: cash 100, Initial 50, Credit 20,
                // Deposit 10, cash tips 5 and a last State of 30 give 100 + 50 - 20 + 10 + 5 + 30
                // = 175.
                if (!fiscalTransaction.getOperation().equals(FiscalPeriodOperation.State.name())) {
                    if (fiscalTransaction.getOperation().equals(FiscalPeriodOperation.Credit.name())) {
                        dailyAccountState -= fiscalTransaction.getAmount();
                    } else if (fiscalTransaction.getOperation().equals(FiscalPeriodOperation.Deposit.name())) {
                        dailyAccountState += fiscalTransaction.getAmount();
                    }
                }
                else if (!skipStateFiscalPeriodOperation && fiscalTransaction.getOperation().equals(FiscalPeriodOperation.State.name())) {
                    //set only from the last one
                    stateTransaction = fiscalTransaction;
                }
            }

            // Cash tips are added once after the loop, matching the cash line printed above.
            dailyAccountState += recap.getTotalTipsCashSum();
            builder.append(NEW_LINE);

            // Only the last State seen counts, because each State overwrites stateTransaction. Its
            // amount is added, not used as a replacement.
            if (stateTransaction != null) {
                dailyAccountState += stateTransaction.getAmount();
            }

            builder.append(nameValueFormat(R.string.print_recapitulation_deposit_state, " ",
                    NumberUtil.formatAsDecimalWithLocaleSeparator(dailyAccountState), NEW_LINE));
        } else {
            // The plain summary prints cash with cash tips, then the POS total of all payment
            // types plus all tips.
            Double paymentTypeSum = getAmount(recap.getPaymentTypeSumMap().get("2248f00a-3e9c-4ca9-b7c7-672a09edc99f"));
            builder.append(nameValueFormat(R.string.print_recapitulation_cash_total, " ",
                    NumberUtil.formatAsDecimalWithLocaleSeparator(paymentTypeSum + recap.getTotalTipsCashSum()), NEW_LINE));

            builder.append(nameValueFormat(R.string.print_recapitulation_pos_total, " ",
                    NumberUtil.formatAsDecimalWithLocaleSeparator(recap.getTotalPaymentTypesSum() +
                            recap.getTotalPaymentTypesTipsSum()), NEW_LINE));

            // lastDeposit prints under the deposit label at day end. Outside day end it prints
            // under the last-deposit label, and only when that setting is enabled. A null
            // lastDeposit prints neither.
            if (lastDeposit != null && isDayEnd) {
                builder.append(nameValueFormat(R.string.print_recapitulation_deposit, " ",
                        NumberUtil.formatAsDecimalWithLocaleSeparator(lastDeposit), NEW_LINE));
            }

            if (mBasicData.isPrintLastDepositEnabled() && !isDayEnd && lastDeposit != null) {
                builder.append(nameValueFormat(R.string.print_recapitulation_last_deposit, " ",
                        NumberUtil.formatAsDecimalWithLocaleSeparator(lastDeposit), NEW_LINE));
            }
        }

        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);


        // Users are walked in the order getAllPosUsers returns them, and only users with an entry
        // in the cash map print. Each such user gets its own caption, sum line and closing rule.
        for (PosUser user : mUserManager.getAllPosUsers()) {
            if (recap.getUserCashSumMap().containsKey(user.getIntegrationId())) {
                builder.append(NEW_LINE);
                builder.append(Res.getString(R.string.print_recapitulation_user_cash));
                builder.append(NEW_LINE);

                // The name is looked up again by integration id inside getUserCashSumText, so the
                // id must resolve to a user there as well.
                builder.append(getUserCashSumText(user.getIntegrationId(), recap.getUserCashSumMap().get(user.getIntegrationId()), width));
                builder = appendRepeatingChars(builder, "-", numOfColumns);
            }
        }
        return builder.toString();
    }

    /**
     * Builds the common recapitulation header: company lines, the tax-id line, an optional Slovak
     * registration number and trade name, a rule, then POS number, current date and time, user,
     * and the fiscal period bounds. Date and time are taken at the moment of printing; the period
     * bounds come from the arguments.
     */
    protected String getRecapitulationHeaderData(PosUser posUser, Date dateFrom, Date dateTo) {
        int numOfColumns = mBasicData.getPrinterNumOfColumns();

        StringBuilder builder = new StringBuilder();
        builder = append(builder, mBasicData.getCompanyName(), true);
        builder = append(builder, mBasicData.getAddress(), false);
        if (StringUtils.isNotEmpty(mBasicData.getCompanyCity())) {
            builder = append(builder, ", " + mBasicData.getCompanyCity(), false);
        }
        builder.append(NEW_LINE);
        //HR
        builder = append(builder, Res.getString(R.string.print_recapitulation_oib) + " " + mBasicData.getHrOib(), true);

        //SK
        if (mBasicData.isCompanyInSlovakia() && StringUtils.isNotEmpty(mBasicData.getRegistrationNumber())) {
            // The registration line needs both a Slovak company and a non-empty registration
            // number from BasicData.
            builder = append(builder, Res.getString(R.string.print_recapitulation_mb) + " " + mBasicData.getRegistrationNumber(), true);
        }

        if (mBasicData.isPrintOrgUnitDbaNameVisible() && StringUtils.isNotEmpty(mBasicData.getOrgUnitDbaName())) {
            builder = append(builder, mBasicData.getOrgUnitDbaName(), true);
        }

        builder.append(NEW_LINE);

        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        //Pos
        builder.append(nameValueFormat(R.string.print_recapitulation_pos_number, " ",
                String.format("%s-%s", mBasicData.getOrgUnitCode(), mBasicData.getPosNumber()), NEW_LINE));

        // Date and time here are the current moment, so reprinting a recapitulation later shows
        // the reprint time.
        builder.append(nameValueFormat(R.string.print_recapitulation_current_date, " ",
                DateTimeUtil.getLocalizedCurrentDate(true), NEW_LINE));

        builder.append(nameValueFormat(R.string.print_recapitulation_current_time, " ",
                DateTimeUtil.getLocalizedCurrentTime(), NEW_LINE));

        builder.append(nameValueFormat(R.string.print_recapitulation_user, " ",
                formatStringKeepAllChars(getPosUserPresentationString(posUser), numOfColumns), NEW_LINE));

        // The fiscal period caption is printed as a heading line on its own by passing an empty
        // separator and value, and the from and to lines follow it.
        builder.append(nameValueFormat(R.string.print_recapitulation_fiscal_period, "", "", NEW_LINE));

        builder.append(nameValueFormat(R.string.print_recapitulation_fiscal_period_from, SPACE,
                DateTimeUtil.getLocalizedDateTime(dateFrom), NEW_LINE));
        builder.append(nameValueFormat(R.string.print_recapitulation_fiscal_period_to, SPACE,
                DateTimeUtil.getLocalizedDateTime(dateTo), NEW_LINE));

        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        return builder.toString();
    }


    /**
     * Prints the warehouse balance list: a header, three column captions and one block per
     * resource. Each block shows the name, optionally prefixed with the code and a slash, then a
     * blank column, the current balance and three underscores under the new-balance caption.
     */
    protected String assembleWarehouseBalanceTextForPrint(List<ResourceWithWarehouseBalance> resourceWithWarehouseBalanceList,
                                                          boolean displayCodeInPrintedWarehouseBalance) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWarehouseBalanceHeaderData());
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        // Same three-column split as the resource recapitulation: floor(numOfColumns / 3), e.g. 10
        // for 32 columns.
        int colSize = (int) Math.floor(numOfColumns / 3d);

        builder.append(formatString(Res.getString(displayCodeInPrintedWarehouseBalance ? R.string.
                print_warehouse_balance_code_name : R.string.print_warehouse_balance_name), colSize, false));
        builder.append(formatString(Res.getString(R.string.print_warehouse_balance_balance), colSize, false));
        builder.append(formatString(Res.getString(R.string.print_warehouse_balance_balance_new), colSize, false));
        builder.append(NEW_LINE);

        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        for (ResourceWithWarehouseBalance resourceWithWarehouseBalance : resourceWithWarehouseBalanceList) {
            builder.append(NEW_LINE);

            // With codes enabled, the line reads code/name, and the first caption switches to the
            // code-and-name resource to match.
            if (displayCodeInPrintedWarehouseBalance) {
                builder.append(resourceWithWarehouseBalance.getResource().getCode());
                builder.append("/");
            }
            builder.append(resourceWithWarehouseBalance.getResource().getName());
            builder.append(NEW_LINE);
            builder.append(formatString(SPACE, colSize, true));
            builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(resourceWithWarehouseBalance.getWarehouseBalance()), colSize, false));
            // The third column holds "___" right-aligned in its column instead of a value.
            builder.append(formatString("___", colSize, false));
        }
        return builder.toString();
    }

    /**
     * Builds the warehouse header the same way as the recapitulation header, minus the user and
     * fiscal period lines. The Slovak line here reads getHrMb rather than the registration number
     * used by the recapitulation header.
     */
    protected String getWarehouseBalanceHeaderData() {
        int numOfColumns = mBasicData.getPrinterNumOfColumns();

        StringBuilder builder = new StringBuilder();
        builder = append(builder, mBasicData.getCompanyName(), true);
        builder = append(builder, mBasicData.getAddress(), false);
        if (StringUtils.isNotEmpty(mBasicData.getCompanyCity())) {
            builder = append(builder, ", " + mBasicData.getCompanyCity(), false);
        }
        builder.append(NEW_LINE);

        //HR
        builder = append(builder, Res.getString(R.string.print_recapitulation_oib) + " " + mBasicData.getHrOib(), true);

        //SK
        if (mBasicData.isCompanyInSlovakia() && StringUtils.isNotEmpty(mBasicData.getHrMb())) {
            builder = append(builder, Res.getString(R.string.print_recapitulation_mb) + " " + mBasicData.getHrMb(), true);
        }

        if (mBasicData.isPrintOrgUnitDbaNameVisible() && StringUtils.isNotEmpty(mBasicData.getOrgUnitDbaName())) {
            builder = append(builder, mBasicData.getOrgUnitDbaName(), true);
        }

        builder.append(NEW_LINE);

        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        //Pos
        builder.append(nameValueFormat(R.string.print_warehouse_balance_pos_number, SPACE,
                String.format("%s-%s", mBasicData.getOrgUnitCode(), mBasicData.getPosNumber()), NEW_LINE));

        builder.append(nameValueFormat(R.string.print_recapitulation_current_date, " ",
                DateTimeUtil.getLocalizedCurrentDate(true), NEW_LINE));

        builder.append(nameValueFormat(R.string.print_recapitulation_current_time, " ",
                DateTimeUtil.getLocalizedCurrentTime(), NEW_LINE));

        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        return builder.toString();
    }

    /**
     * Turns "Last, First" into "First Last" by swapping the first two comma-separated parts; any
     * parts after the second are dropped. ", First" returns "First". "Last," has a single part
     * once split drops the trailing empty string, so it comes back unchanged with its comma. Input
     * without a comma is returned as is.
     */
    protected String formatPartnerName(String value) {
        String[] valueSplit = value.split(",");
        if (valueSplit.length > 1) {
            String prefix = valueSplit[0].trim();
            String suffix = valueSplit[1].trim();

            if (StringUtils.isNotEmpty(suffix) && StringUtils.isNotEmpty(prefix)) {
                return suffix + " " + prefix;
            }

            // Reached only when one side is empty after trimming; whichever side is present is
            // returned alone.
            if (StringUtils.isNullOrEmpty(suffix)) {
                return prefix;
            }

            if (StringUtils.isNullOrEmpty(prefix)) {
                return suffix;
            }
        }

        return value;
    }

    /**
     * Joins the resource label, the separator, the value and the postfix; e.g. a label "User", "
     * ", "Ana" and "\n" give "User Ana\n".
     */
    protected String nameValueFormat(int nameResource, String separator, String value, String postfix) {
        return Res.getString(nameResource) + separator + value + postfix;
    }

    /**
     * One row with the payment type name left-aligned in the first half and the amount
     * right-aligned in the second. The id must resolve to a payment type, because getName is
     * called on the result directly.
     */
    protected String getPaymentTypeSumText(String paymentTypeIntegrationId, Double amount, int width) {
        StringBuilder builder = new StringBuilder();
        builder.append(formatString(mPaymentTypeManager.getPaymentType(paymentTypeIntegrationId).getName(), width, true));
        builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(amount), width, false));
        builder.append(NEW_LINE);
        return builder.toString();
    }

    /**
     * Same row layout as the payment type sum, but with the user's full name looked up by
     * integration id.
     */
    protected String getUserCashSumText(String userIntegrationId, Double amount, int width) {
        StringBuilder builder = new StringBuilder();
        builder.append(formatString(mUserManager.getUserByIntegrationId(userIntegrationId).getFullName(), width, true));
        builder.append(formatString(NumberUtil.formatAsDecimalWithLocaleSeparator(amount), width, false));
        builder.append(NEW_LINE);
        return builder.toString();
    }

    /**
     * Appends the value and, if requested, a newline, only when StringUtils.isNotEmpty accepts the
     * value. Otherwise nothing is added, not even the newline, which is how optional lines
     * disappear without blanks. The same builder is returned for chaining.
     */
    protected StringBuilder append(StringBuilder builder, String value, boolean appendNl) {
        if (StringUtils.isNotEmpty(value)) {
            builder.append(value);
            if (appendNl) {
                builder.append(NEW_LINE);
            }
        }
        return builder;
    }

    /**
     * Appends the string numOfChars times to the given builder and returns that same builder. A
     * zero or negative count appends nothing.
     */
    protected StringBuilder appendRepeatingChars(StringBuilder builder, String repeatingChar, int numOfChars) {
        for (int i = 0; i < numOfChars; i++) {
            builder.append(repeatingChar);
        }
        return builder;
    }

    /**
     * Fits a value into exactly width characters. postfix true left-aligns by padding on the
     * right, and false right-aligns by padding on the left. A longer value gets a space on the
     * padding side and is then cut to width - 2 characters plus "..". With width 10,
     * "ABCDEFGHIJKL" gives "ABCDEFGH.." for true and " ABCDEFG.." for false. A longer value needs
     * width of at least 2, or substring throws.
     */
    protected String formatString(String value, int width, boolean postfix) {
        if (value == null) {
            value = "";
        }

        if (value.length() > width) {
            String spaceChar = (postfix ? value + SPACE : SPACE + value);
            spaceChar = spaceChar.substring(0, width - 2) + "..";
            return spaceChar;
        } else if (value.length() < width) {
            // e.g. "Total" at width 10 becomes "Total     " with postfix true and "     Total"
            // with false.
            int charsToPut = (width - value.length());

            StringBuilder builder = new StringBuilder(value);
            for (int i = 0; i < charsToPut; i++) {
                if (postfix) {
                    builder.append(SPACE);
                } else {
                    builder.insert(0, SPACE);
                }
            }
            return builder.toString();
        }

        return value;
    }

    /**
     * Hard-wraps without dropping characters: full chunks of width characters each end with a
     * newline, and the remainder follows with no trailing newline. With width 5, "ABCDEFGHIJKL"
     * becomes "ABCDE\nFGHIJ\nKL". A null value gives an empty string. width must be positive, or
     * the loop never shrinks the value.
     */
    protected String formatStringKeepAllChars(String value, int width) {
        String output = "";

        if (value == null) {
            value = "";
        }

        while (value.length() > width) {
            String part = value.substring(0, width);
            value = value.substring(width);
            output += (part + NEW_LINE);
        }
        output += value;

        return output;
    }

    /**
     * Puts both values on one line of exactly width characters, with the second right-aligned,
     * when their lengths plus one space fit. Otherwise it returns them on two lines. With width 5,
     * "A" and "B" give "A   B", while "ABC" and "DE" give "ABC\nDE". Null values are treated as
     * empty.
     */
    protected String fitOneLineIfPossible(String firstValue, String secondValue, int width) {
        if (firstValue == null) {
            firstValue = "";
        }
        if (secondValue == null) {
            secondValue = "";
        }

        if ((firstValue.length() + secondValue.length() + 1) <= width) {
            String output = "" + firstValue;
            output += SPACE;
            // Each pass prepends one space to the second value until the combined length equals
            // width. The fit test above guarantees the total starts at or below width, so the loop
            // ends.
            while ((output.length() + secondValue.length()) != width) {
                secondValue = SPACE + secondValue;
            }
            output += secondValue;
            return output;
        } else {
            String output = "" + firstValue;
            output += NEW_LINE;
            output += secondValue;
            return output;
        }
    }

    /**
     * Uses the user's POS code when it is non-empty and falls back to the full name. posUser
     * itself must be non-null.
     */
    protected String getPosUserPresentationString(PosUser posUser) {
        if (StringUtils.isNotEmpty(posUser.getPosCode())) {
            return posUser.getPosCode();
        } else {
            return posUser.getFullName();
        }
    }

    /**
     * Centres the value in width characters using the given fill character. The left side gets
     * floor((width - length) / 2) fills and the right side the rest. "AB" at width 7 with '='
     * gives "==AB===". A null value, or one already at least width long, is returned unchanged.
     */
    protected static String center(String value, int width, char c) {
        if (value == null || width <= value.length()) {
            return value;
        }

        StringBuilder sb = new StringBuilder(width);
        for (int i = 0, n = (width - value.length()) / 2; i < n; i++) {
            sb.append(c);
        }
        sb.append(value);
        while (sb.length() < width) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Re-wraps one long slip line by words. Words are added with single spaces while the count
     * allows; a word that does not fit starts a new line, and the old line is padded with spaces
     * to maxChars. Any word longer than maxChars is cut. After the first wrap the counter is set
     * to maxChars, so each later word goes onto its own line. With maxChars 10, "Amount EUR 12.50"
     * gives "Amount EUR\n12.50".
     */
    private static String trimMiddleSpaces(String text, int maxChars) {
        String[] words = text.split("\\s+");
        StringBuilder result = new StringBuilder();

        int currentLineChars = 0;

        for (String word : words) {
            int wordLength = word.length();

            if (currentLineChars + wordLength <= maxChars) {
                if (currentLineChars > 0) {
                    result.append(" ");
                    currentLineChars++;
                }
                result.append(word);
                currentLineChars += wordLength;
            } else {
                // An empty line can only hold the first word here, so an over-long first word is
                // cut to maxChars with no newline before it.
                if (currentLineChars == 0) {
                    // Word itself is longer than the line, so trim it
                    result.append(word.substring(0, maxChars));
                } else {
                    // Fill the remaining spaces with whitespace
                    result.append(createSpaces(maxChars - currentLineChars));
                    result.append("\n");

                    result.append(word.substring(0, Math.min(wordLength, maxChars)));
                }
                currentLineChars = maxChars;
            }
        }

        return result.toString();
    }

    /**
     * Builds a run of count spaces; zero or a negative count yields an empty string.
     */
    private static String createSpaces(int count) {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < count; i++) {
            spaces.append(" ");
        }
        return spaces.toString();
    }

    /**
     * Keeps at most maxChars leading characters, so a shorter dash line comes back whole.
     */
    private static String trimDashes(String text, int maxChars) {
        return text.substring(0, Math.min(text.length(), maxChars));
    }

    /**
     * The regular expression must match the whole line, so it is true only for one or more dashes
     * and nothing else. Callers trim the line first so surrounding spaces do not stop the match.
     */
    private static boolean isLineAllDash(String text) {
        return text.matches("-+");
    }

    /**
     * Maps a missing map entry to 0, so a payment type with no sum still adds into the cash
     * totals.
     */
    private static Double getAmount(Double val) {
        return val == null ? 0d : val;
    }

}
