/*
 * Builds plain-text printer output for Montenegro, laid out by the column count in basic data.
 * Receipts and the financial recapitulation go to the shared assemble methods of the base class.
 * The two reports are built here line by line from a FinancialRecapitulation or a
 * MePeriodicReportResponse: row writes label and value pairs, dashed lines separate sections, and
 * small helpers turn the boxed report numbers into zero when they are null. Nothing is kept
 * between calls except what the base class holds.
 */
package hr.fenmera.adeoposlib.provider.print;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.integration.restful.cloud.model.MePeriodicReportResponse;
import hr.fenmera.adeoposlib.calculator.FinancialRecapitulation;
import hr.fenmera.adeoposlib.calculator.TaxHolder;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IPartnerManager;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.manager.UserManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.Date;
import java.util.Map;

/**
 * Print text for companies in Montenegro: receipts and recapitulations as elsewhere, plus the
 * daily report worked out from the period's receipts and the periodic report the tax authority's
 * data gives (through the cloud).
 */
public class PrintTextProviderMe extends PrintTextProviderAbstract {

    /**
     * mBasicData and mPaymentTypeManager, used below, come from the base class that these managers
     * are handed to.
     */
    public PrintTextProviderMe(BasicData basicData, UserManager userManager, IReceiptManager receiptManager,
                               IPaymentTypeManager paymentTypeManager, ITaxManager taxManager, IPartnerManager partnerManager) {
        super(basicData, userManager, receiptManager, paymentTypeManager, taxManager, partnerManager);
    }

    @Override
    public ReceiptPrintTextData getReceiptPrintText(Receipt receipt, boolean isOrder) {
        // Orders use the order layout; every other receipt uses the standard receipt layout.
        if (isOrder) {
            return assembleReceiptOrderTextForPrint(receipt);
        }
        return assembleReceiptTextForPrint(receipt);
    }

    @Override
    public String getFinancialRecapitulationPrintText(FinancialRecapitulation recapitulation, Date dateFrom, Date dateTo, Double lastDeposit,
                                                      PosUser posUser, boolean skipStateFiscalPeriodOperation, boolean skipFiscalPeriod,
                                                      boolean isDayEnd) {
        // Passes the same arguments in the base method's order, with posUser moved ahead of the
        // dates.
        return assembleFinancialRecapitulationTextForPrint(recapitulation, posUser, dateFrom, dateTo, lastDeposit,
                skipStateFiscalPeriodOperation, skipFiscalPeriod, isDayEnd);
    }

    /**
     * Header, title with the day's number, sums per payment type, taxes per rate, corrective and
     * later-sent invoices, discounts and the totals.
     */
    @Override
    public String getDailyReportPrintText(FinancialRecapitulation recapitulation, Date dateFrom, Date dateTo, Double lastDeposit,
                                          PosUser posUser, boolean skipStateFiscalPeriodOperation, boolean skipFiscalPeriod,
                                          boolean isDayEnd, Integer dayNumber) {
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        // Rows split the line in half; 48 columns give 24 for the label and 24 for the value,
        // while 33 gives 16 and 16 and leaves one column blank.
        int width = numOfColumns / 2;
        StringBuilder builder = new StringBuilder();
        builder.append(getRecapitulationHeaderData(posUser, dateFrom, dateTo));
        builder.append(center(Res.getString(R.string.me_daily_report_title), numOfColumns, ' '));
        builder.append(NEW_LINE);
        // The day number row is left out when no number is given.
        if (dayNumber != null) {
            builder.append(row(Res.getString(R.string.me_report_day_number), String.valueOf(dayNumber), width));
        }
        // The returned builder is assigned back, so later appends go to whatever
        // appendRepeatingChars returns.
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        // One line per payment type, excluding multi-payment, looked up by integration id; a type
        // with no entry in the sum map prints 0.
        for (PaymentType paymentType : mPaymentTypeManager.getPaymentTypesWithoutMultiPayment()) {
            builder.append(getPaymentTypeSumText(paymentType.getIntegrationId(),
                    getAmount(recapitulation.getPaymentTypeSumMap().get(paymentType.getIntegrationId())), width));
        }
        builder.append(row(Res.getString(R.string.print_recapitulation_total), amount(recapitulation.getTotalPaymentTypesSum()), width));
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        // Tax lines use three equal columns for label, net after discount and tax; 48 columns give
        // 16 each.
        int colSize = numOfColumns / 3;
        // Lines come out in the iteration order of the tax map.
        for (Map.Entry<String, TaxHolder> tax : recapitulation.getTaxRecapitulation().getTaxHolderMap().entrySet()) {
            builder.append(formatString(tax.getValue().getTaxLabel(), colSize, false));
            builder.append(formatString(amount(tax.getValue().getNetAmountWithDiscount()), colSize, false));
            builder.append(formatString(amount(tax.getValue().getTaxAmount()), colSize, false));
            builder.append(NEW_LINE);
        }
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        // Corrective invoices, then offline ones, each get a count line followed by their total
        // and VAT rows.
        builder.append(row(Res.getString(R.string.me_report_corrective_invoices), String.valueOf(recapitulation.getCorrectiveInvoiceCount()), width));
        builder.append(row(Res.getString(R.string.me_report_total), amount(recapitulation.getCorrectiveInvoiceTotal()), width));
        builder.append(row(Res.getString(R.string.me_report_total_vat), amount(recapitulation.getCorrectiveInvoiceTax()), width));
        builder.append(row(Res.getString(R.string.me_report_offline_invoices), String.valueOf(recapitulation.getOfflineInvoiceCount()), width));
        builder.append(row(Res.getString(R.string.me_report_total), amount(recapitulation.getOfflineInvoiceTotal()), width));
        builder.append(row(Res.getString(R.string.me_report_total_vat), amount(recapitulation.getOfflineInvoiceTax()), width));
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);

        // Closing totals: discount, net after discount, VAT and the overall total.
        builder.append(row(Res.getString(R.string.me_report_total_discount), amount(recapitulation.getTotalDiscount()), width));
        builder.append(row(Res.getString(R.string.me_report_total_without_vat), amount(recapitulation.getTotalNetAmountWithDiscount()), width));
        builder.append(row(Res.getString(R.string.me_report_total_vat), amount(recapitulation.getTotalVatAmount()), width));
        builder.append(row(Res.getString(R.string.me_report_total), amount(recapitulation.getTotalTotal()), width));
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);
        return builder.toString();
    }

    /**
     * Header, title and the period's figures as the tax authority reports them.
     */
    @Override
    public String getPeriodicReportPrintText(PosUser posUser, MePeriodicReportResponse report, Date dateFrom, Date dateTo) {
        // Uses the same width rules as the daily report.
        int numOfColumns = mBasicData.getPrinterNumOfColumns();
        int width = numOfColumns / 2;
        StringBuilder builder = new StringBuilder();
        builder.append(getRecapitulationHeaderData(posUser, dateFrom, dateTo));
        builder.append(center(Res.getString(R.string.me_periodic_report_title), numOfColumns, ' '));
        builder.append(NEW_LINE);
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);
        // The report's fields can be null; getCount and getAmount print those as 0.
        builder.append(row(Res.getString(R.string.me_report_invoice_count), String.valueOf(getCount(report.getInvoiceCount())), width));
        builder.append(row(Res.getString(R.string.me_report_corrective_invoices), String.valueOf(getCount(report.getCorrectiveInvoiceCount())), width));
        builder.append(row(Res.getString(R.string.me_report_total_without_vat), amount(getAmount(report.getTotalWithoutVat())), width));
        builder.append(row(Res.getString(R.string.me_report_total_vat), amount(getAmount(report.getTotalVat())), width));
        builder.append(row(Res.getString(R.string.me_report_total), amount(getAmount(report.getTotal())), width));
        builder = appendRepeatingChars(builder, "-", numOfColumns);
        builder.append(NEW_LINE);
        return builder.toString();
    }

    /**
     * Label left, value right, each half the width, and a new line.
     */
    private String row(String label, String value, int width) {
        // Both halves are padded to the same width, so a row takes twice the width, never more
        // than the column count.
        return formatString(label, width, true) + formatString(value, width, false) + NEW_LINE;
    }

    private static String amount(double value) {
        // Uses the locale's decimal separator, so amounts may print with a comma.
        return NumberUtil.formatAsDecimalWithLocaleSeparator(value);
    }

    private static double getAmount(Double value) {
        // Null becomes 0.0, so a missing figure prints as zero instead of failing on unboxing.
        return value == null ? 0d : value;
    }

    private static int getCount(Integer value) {
        // Null becomes 0 for the same reason as in getAmount.
        return value == null ? 0 : value;
    }
}
