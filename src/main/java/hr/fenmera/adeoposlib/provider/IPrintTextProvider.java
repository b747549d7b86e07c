/*
 * Contract for building every printable text as a String, with one implementation per country.
 * Callers pass in domain data, such as receipts, recapitulation totals, card-terminal slip data
 * and tax-authority report replies, and get back text ready to send to the printer. Receipt
 * printing alone returns a ReceiptPrintTextData object instead of a bare String. The daily and
 * periodic report methods may return null, so callers must check for null before printing.
 */
package hr.fenmera.adeoposlib.provider;

import hr.fenmera.adeopos.integration.payment.card.m2pay.SlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.SevenPaySlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.viva.VivaSlipReceiptData;
import hr.fenmera.adeopos.integration.restful.cloud.model.MePeriodicReportResponse;
import hr.fenmera.adeoposlib.calculator.FinancialRecapitulation;
import hr.fenmera.adeoposlib.calculator.ResourcesRecapitulation;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.ResourceWithWarehouseBalance;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;

import java.util.Date;
import java.util.List;

/**
 * Printable texts of one country: receipts, recapitulations, reports and card slips, laid out for
 * the printer's number of columns.
 */
public interface IPrintTextProvider {

    /**
     * The receipt's text, or with isOrder its order (non-fiscal) text.
     */
    ReceiptPrintTextData getReceiptPrintText(Receipt receipt, boolean isOrder);

    /**
     * Takes the same arguments as getDailyReportPrintText except the day number, so one set of
     * recapitulation inputs can feed both texts. lastDeposit is a boxed Double, so null can be
     * passed.
     */
    String getFinancialRecapitulationPrintText(FinancialRecapitulation recapitulation, Date dateFrom, Date dateTo, Double lastDeposit,
                                               PosUser posUser, boolean skipStateFiscalPeriodOperation, boolean skipFiscalPeriod,
                                               boolean isDayEnd);

    /**
     * The daily report; null where the country has none.
     */
    String getDailyReportPrintText(FinancialRecapitulation recapitulation, Date dateFrom, Date dateTo, Double lastDeposit,
                                   PosUser posUser, boolean skipStateFiscalPeriodOperation, boolean skipFiscalPeriod,
                                   boolean isDayEnd, Integer dayNumber);

    /**
     * The periodic report from the tax authority's data; null where the country has none.
     */
    String getPeriodicReportPrintText(PosUser posUser, MePeriodicReportResponse report, Date dateFrom, Date dateTo);

    /**
     * Per-resource counterpart of the financial recapitulation, taking the same date range and
     * user.
     */
    String getResourceRecapitulationPrintText(ResourcesRecapitulation recapitulation, Date dateFrom, Date dateTo, PosUser posUser);

    /**
     * Card slips arrive in different shapes: typed slip data for most terminals, but a raw String
     * for Worldline. Only Braberix and Worldline also take lastForOrder.
     */
    String getBraberixSlipPrintText(SlipReceiptData data, boolean isMerchantSlip, boolean lastForOrder);

    /**
     * Takes the slip as an already formatted String rather than a data object.
     */
    String getWorldlineSlipPrintText(String slip, boolean isMerchantSlip, boolean lastForOrder);

    /**
     * Unlike the two methods above, the SevenPay and Viva methods take no lastForOrder flag.
     */
    String getSevenPaySlipPrintText(SevenPaySlipReceiptData data, boolean isMerchantSlip);

    String getVivaSlipPrintText(VivaSlipReceiptData data, boolean isMerchantSlip);

    String getMobilePaymentFailedTxSlipPrintText(Receipt receipt, String paymentTransactionId);

    String getTestPrinterPrintText();

    /**
     * displayCodeInPrintedWarehouseBalance decides whether each row also shows the resource code.
     */
    String getWarehouseBalancePrintText(List<ResourceWithWarehouseBalance> resourceWithWarehouseBalanceList,
                                        boolean displayCodeInPrintedWarehouseBalance);
}
