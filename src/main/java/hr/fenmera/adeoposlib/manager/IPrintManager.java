/*
 * Declares the builders of everything the POS prints. A stored receipt becomes a
 * ReceiptPrintTextData. The financial, daily report and resource recapitulations become
 * RecapitulationData built for one user over a start and end time. Card terminal slips, the failed
 * mobile payment slip, the periodic report, the warehouse balance and the printer test page come
 * back as plain strings ready to send. Most methods take the application object as their source of
 * settings and resources; only the receipt text takes a plain Context. The financial and daily
 * report methods share the same inputs, and the daily report adds a day number.
 */
package hr.fenmera.adeoposlib.manager;

import android.content.Context;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.integration.payment.card.m2pay.SlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.SevenPaySlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.viva.VivaSlipReceiptData;
import hr.fenmera.adeopos.integration.restful.cloud.model.MePeriodicReportResponse;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.RecapitulationData;
import hr.fenmera.adeoposlib.model.ResourceWithWarehouseBalance;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;

import java.util.Date;
import java.util.List;

/**
 * Printable texts: receipts, recapitulations, reports, card slips and the test page.
 */
public interface IPrintManager {

    /**
     * Unlike the other methods, this one returns a structured ReceiptPrintTextData rather than a
     * String; showPrintedText is passed straight through to the implementation.
     */
    ReceiptPrintTextData getReceiptPrintText(Context context, Receipt receipt, boolean showPrintedText);

    /**
     * The three boolean switches select which sections are filled: variation detail, variation
     * summary and payment summary. The cash total and the fiscal period transactions come from the
     * caller rather than being looked up here.
     */
    RecapitulationData getFinancialRecapitulationData(AdeoPOSApplication application, PosUser posUser, Date startDateTime,
                                                      Date endDateTime, Double totalReceiptAmountInCash, List<FiscalPeriodTransaction> fiscalPeriodTransactions,
                                                      boolean printBariationsDetail, boolean printVariationsSummary,
                                                      boolean printPaymentSummary);

    /**
     * Same inputs as the financial recapitulation, plus dailyReportDayNumber, a boxed Integer for
     * the number of the day's report.
     */
    RecapitulationData getDailyReportRecapitulationData(AdeoPOSApplication application, PosUser posUser, Date startDateTime,
                                                        Date endDateTime, Double totalReceiptAmountInCash, List<FiscalPeriodTransaction> fiscalPeriodTransactions,
                                                        boolean printBariationsDetail, boolean printVariationsSummary,
                                                        boolean printPaymentSummary, Integer dailyReportDayNumber);

    /**
     * Needs only the user and the time window; no cash total, transactions or section switches are
     * involved.
     */
    RecapitulationData getResourcesRecapitulationData(AdeoPOSApplication application, PosUser posUser, Date startDateTime, Date endDateTime);

    /**
     * finishReceipt and customerCard pick the slip variant; the card data arrives as a typed
     * SlipReceiptData.
     */
    String getBraberixSlipPrinterText(AdeoPOSApplication application, SlipReceiptData info, boolean finishReceipt, boolean customerCard);

    String getMobilePaymentTxFailedSlipPrinterText(AdeoPOSApplication application, Receipt receipt, String fiscalizationType);

    String getTestPrinterText(AdeoPOSApplication application);

    String getPeriodicReportPrintText(PosUser posUser, MePeriodicReportResponse data, Date dateFrom, Date dateTo);

    String getWarehouseBalancePrintText(List<ResourceWithWarehouseBalance> itemsInStock, boolean printLinkedResources);

    /**
     * Same two switches as the M2Pay slip, but the terminal data arrives as one raw String.
     */
    String getWorldlineSlipPrinterText(AdeoPOSApplication application, String worldlineData, boolean finishReceipt, boolean customerCard);

    /**
     * The SevenPay and Viva slips take a single finishedTransaction switch instead of the two used
     * for the other card slips.
     */
    String getSevenPaySlipPrinterText(AdeoPOSApplication application, SevenPaySlipReceiptData sevenPayData, boolean finishedTransaction);

    String getVivaSlipPrinterText(AdeoPOSApplication application, VivaSlipReceiptData vivaData, boolean finishedTransaction);
}
