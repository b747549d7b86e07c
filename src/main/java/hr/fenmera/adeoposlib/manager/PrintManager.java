/*
 * Produces printable text for receipts, shift recapitulations, daily reports, resource summaries,
 * warehouse balances and card-terminal slips. Almost every public method delegates the formatting
 * to one print-text provider chosen once in the constructor. The recapitulation methods first
 * gather the receipts of a time window through the receipt manager and sort them into lists on a
 * RecapitulationData object: those not in a full final state and those in a change-forbidden
 * state. For Croatian companies they add tip documents, and for Serbian companies positive advance
 * documents. They then wrap the result in a calculator object, format it, and store the text back
 * on that same data object. Receipt printouts can also get top and bottom images taken from base64
 * strings in the basic data.
 */
package hr.fenmera.adeoposlib.manager;

import android.content.Context;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.integration.payment.card.m2pay.SlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.sevenpay.SevenPaySlipReceiptData;
import hr.fenmera.adeopos.integration.payment.card.viva.VivaSlipReceiptData;
import hr.fenmera.adeopos.integration.restful.cloud.model.MePeriodicReportResponse;
import hr.fenmera.adeopos.util.BitmapUtil;
import hr.fenmera.adeoposlib.calculator.FinancialRecapitulation;
import hr.fenmera.adeoposlib.calculator.ResourcesRecapitulation;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.model.RecapitulationData;
import hr.fenmera.adeoposlib.model.ResourceWithWarehouseBalance;
import hr.fenmera.adeoposlib.provider.IPrintTextProvider;
import hr.fenmera.adeoposlib.provider.print.PrintTextProviderFactory;
import hr.fenmera.adeoposlib.provider.print.ReceiptPrintTextData;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.Date;
import java.util.List;

public class PrintManager implements IPrintManager {
    private final IReceiptManager receiptManager;
    private final UserManager userManager;
    private final IPaymentTypeManager paymentTypeManager;
    private final BasicData basicData;
    private final ITaxManager taxManager;
    /**
     * Picked once from the factory and reused for every call, so the formatting style is fixed for
     * the life of this manager.
     */
    private final IPrintTextProvider printTextProvider;
    private final IFiscalPeriodManager fiscalPeriodManager;
    private final IReceiptStateManager receiptStateManager;
    private final IPartnerManager partnerManager;

    public PrintManager(BasicData basicData, UserManager userManager, IReceiptManager receiptManager, IPaymentTypeManager paymentTypeManager,
                        ITaxManager taxManager, IFiscalPeriodManager fiscalPeriodManager,
                        IReceiptStateManager receiptStateManager, IPartnerManager partnerManager) {
        this.basicData = basicData;
        this.userManager = userManager;
        this.receiptManager = receiptManager;
        this.paymentTypeManager = paymentTypeManager;
        this.taxManager = taxManager;
        this.fiscalPeriodManager = fiscalPeriodManager;
        this.receiptStateManager = receiptStateManager;
        this.partnerManager = partnerManager;

        this.printTextProvider = PrintTextProviderFactory.getPrintTextProvider(basicData, userManager, receiptManager, paymentTypeManager, taxManager, partnerManager);
    }

    @Override
    public ReceiptPrintTextData getReceiptPrintText(Context context, Receipt receipt, boolean showPrintedText) {
        // The provider builds the text; this method only adds image blocks afterwards and
        // otherwise returns the provider's object as is.
        ReceiptPrintTextData printData = printTextProvider.getReceiptPrintText(receipt, showPrintedText);

        // A null or empty base64 string leaves any top or bottom image list set by the provider
        // unchanged; only a non-empty string replaces it with the decoded printable list.
        if(!StringUtils.isNullOrEmpty(basicData.getReceiptTopImageBase64())){
            printData.setTopPrintableList(BitmapUtil.getPrintableList(basicData.getReceiptTopImageBase64()));
        }
        if(!StringUtils.isNullOrEmpty(basicData.getReceiptBottomImageBase64())){
            printData.setBottomPrintableList(BitmapUtil.getPrintableList(basicData.getReceiptBottomImageBase64()));
        }

        return printData;
    }

    @Override
    public RecapitulationData getFinancialRecapitulationData(AdeoPOSApplication application, PosUser posUser, Date startDateTime,
                                                             Date endDateTime, Double totalReceiptAmountInCash, List<FiscalPeriodTransaction> fiscalPeriodTransactions,
                                                             boolean printBariationsDetail, boolean printVariationsSummary,
                                                             boolean printPaymentSummary) {
        // One receipt can land in both lists, since the checks are independent: one test is
        // negated and the other is not.
        List<Receipt> receipts = receiptManager.getFilteredReceipts(startDateTime, endDateTime);
        RecapitulationData data = new RecapitulationData();
        for (Receipt receipt : receipts) {
            if (!receiptManager.receiptInFullFinalState(receipt)) {
                data.getReceiptsNotInFullFinalStates().add(receipt);
            }
            if (receiptManager.receiptIsInChangeForbiddenState(receipt)) {
                data.getReceiptsInChangeForbiddenState().add(receipt);
            }
        }

        // The Croatia and Serbia checks are separate if statements, not an else chain, so each
        // adds its own list whenever its flag is true.
        if (basicData.isCompanyInCroatia()) {

            ReceiptFilter filter = new ReceiptFilter();
            filter.setDocumentTypes(DocumentType.TIP);
            filter.setStartDateTimeInclusive(startDateTime);
            // The end bound is exclusive, so one second is added to make the given end time itself
            // count, e.g. an end of 23:59:59 becomes an exclusive bound of 00:00:00 the next day,
            // and a tip stamped 23:59:59 is still included.
            filter.setEndDateTimeExclusive(DateTimeUtil.addSecondsToDate(endDateTime, 1));

            // Every tip in the window is queried, but only the one tipIsLastActualVersion picks
            // for each base receipt is kept, so older versions of a tip are not counted twice.
            List<Receipt> tipReceipts = receiptManager.getFilteredDocuments(filter, null, true);
            for (Receipt t : tipReceipts) {
                if (tipIsLastActualVersion(t))
                    data.getTips().add(t);
            }

        }

        if (basicData.isCompanyInSerbia()) {
            ReceiptFilter filter = new ReceiptFilter();
            filter.setDocumentTypes(DocumentType.ADVANCE);
            filter.setStartDateTimeInclusive(startDateTime);
            filter.setEndDateTimeExclusive(DateTimeUtil.addSecondsToDate(endDateTime, 1));
            // Only advance documents in the states the receipt-state manager allows for advances,
            // and with a positive amount, are collected; the same one-second widening of the end
            // bound applies as for tips.
            filter.setReceiptStates(receiptStateManager.getAdvanceAllowedStates());
            filter.setIsPositiveAmount(true);

            List<Receipt> advanceReceipts = receiptManager.getFilteredDocuments(filter, null, true);
            for (Receipt t : advanceReceipts) {
                data.getAdvances().add(t);
            }
        }

        List<PosUser> users = userManager.getAllPosUsers();

        // The calculator gets the collected data, the payment types without multi-payment, all POS
        // users and the fiscal-period transactions; its totals are then formatted by the provider
        // and stored back on the same data object that is returned.
        FinancialRecapitulation recapitulation = new FinancialRecapitulation(data, paymentTypeManager.getPaymentTypesWithoutMultiPayment(), users, fiscalPeriodTransactions, application.getPosManager(), basicData, application);

        data.setRecapitulationPrintText(printTextProvider.getFinancialRecapitulationPrintText(recapitulation, startDateTime, endDateTime,
                totalReceiptAmountInCash, posUser, printBariationsDetail, printVariationsSummary, printPaymentSummary));

        return data;
    }

    /**
     * A tip's additional data holds the integration ID of the receipt it belongs to. All tips
     * pointing to that receipt are queried, and this tip counts as the current version only when
     * it is the first entry of that result, so the order returned by getFilteredDocuments decides
     * which tip wins.
     */
    private boolean tipIsLastActualVersion(Receipt tip) {
        Receipt basicTipReceipt = receiptManager.getReceiptByIntegrationId(tip.getAdditionalData());
        // The returned value is not used; the decision below rests only on the filtered query.
        receiptManager.getLastTipForReceipt(basicTipReceipt.getIntegrationId());

        ReceiptFilter filter = new ReceiptFilter();
        filter.setAdditionalData(basicTipReceipt.getIntegrationId()).setDocumentTypes(DocumentType.TIP);

        List<Receipt> tipReceipts = receiptManager.getFilteredDocuments(filter, null, true);

        // Compared by integration ID, not by object identity, since the list holds freshly loaded
        // receipts.
        if (tip.getIntegrationId().equals(tipReceipts.get(0).getIntegrationId()))
            return true;

        return false;
    }

    @Override
    public RecapitulationData getDailyReportRecapitulationData(AdeoPOSApplication application, PosUser posUser, Date startDateTime,
                                                               Date endDateTime, Double totalReceiptAmountInCash, List<FiscalPeriodTransaction> fiscalPeriodTransactions,
                                                               boolean printBariationsDetail, boolean printVariationsSummary,
                                                               boolean printPaymentSummary, Integer dailyReportDayNumber) {
        // Same receipt sorting and calculator setup as the financial recapitulation, but without
        // the tip and advance queries, and the text goes into the daily-report field with the
        // given day number passed on.
        List<Receipt> receipts = receiptManager.getFilteredReceipts(startDateTime, endDateTime);
        RecapitulationData data = new RecapitulationData();
        for (Receipt receipt : receipts) {
            if (!receiptManager.receiptInFullFinalState(receipt)) {
                data.getReceiptsNotInFullFinalStates().add(receipt);
            }
            if (receiptManager.receiptIsInChangeForbiddenState(receipt)) {
                data.getReceiptsInChangeForbiddenState().add(receipt);
            }
        }
        List<PosUser> users = userManager.getAllPosUsers();

        FinancialRecapitulation recapitulation = new FinancialRecapitulation(data, paymentTypeManager.getPaymentTypesWithoutMultiPayment(), users, fiscalPeriodTransactions, application.getPosManager(), basicData, application);

        data.setDailyReportPrintText(printTextProvider.getDailyReportPrintText(recapitulation, startDateTime, endDateTime,
                totalReceiptAmountInCash, posUser, printBariationsDetail, printVariationsSummary, printPaymentSummary, dailyReportDayNumber));

        return data;
    }

    @Override
    public RecapitulationData getResourcesRecapitulationData(AdeoPOSApplication application, PosUser posUser, Date startDateTime,
                                                             Date endDateTime) {
        List<Receipt> receipts = receiptManager.getFilteredReceipts(startDateTime, endDateTime);
        RecapitulationData data = new RecapitulationData();

        for (Receipt receipt : receipts) {
            if (!receiptManager.receiptInFullFinalState(receipt)) {
                data.getReceiptsNotInFullFinalStates().add(receipt);
            }
            if (receiptManager.receiptIsInChangeForbiddenState(receipt)) {
                data.getReceiptsInChangeForbiddenState().add(receipt);
            }
        }
        List<PosUser> users = userManager.getAllPosUsers();
        // Only the change-forbidden receipts found above feed the resource summary; receipts that
        // can still be changed are left out of the totals.
        ResourcesRecapitulation recapitulation = new ResourcesRecapitulation(data.getReceiptsInChangeForbiddenState(), users);

        data.setRecapitulationPrintText(printTextProvider.getResourceRecapitulationPrintText(recapitulation, startDateTime, endDateTime, posUser));

        return data;
    }

    /**
     * The slip, test, periodic-report and warehouse methods below are plain pass-throughs to the
     * provider.
     */
    @Override
    public String getBraberixSlipPrinterText(AdeoPOSApplication application, SlipReceiptData info, boolean finishReceipt, boolean customerCard) {
        return printTextProvider.getBraberixSlipPrintText(info, finishReceipt, customerCard);
    }

    @Override
    public String getMobilePaymentTxFailedSlipPrinterText(AdeoPOSApplication application, Receipt receipt, String fiscalizationType){
        return printTextProvider.getMobilePaymentFailedTxSlipPrintText(receipt,fiscalizationType);
    }

    @Override
    public String getTestPrinterText(AdeoPOSApplication application) {
        return printTextProvider.getTestPrinterPrintText();
    }

    @Override
    public String getPeriodicReportPrintText(PosUser posUser, MePeriodicReportResponse data, Date dateFrom, Date dateTo){
        return printTextProvider.getPeriodicReportPrintText(posUser, data, dateFrom, dateTo);
    }

    @Override
    public String getWarehouseBalancePrintText(List<ResourceWithWarehouseBalance> itemsInStock, boolean printLinkedResources){
        return printTextProvider.getWarehouseBalancePrintText(itemsInStock, printLinkedResources);
    }

    @Override
    public String getWorldlineSlipPrinterText(AdeoPOSApplication application, String worldlineData, boolean finishReceipt, boolean customerCard) {
        return printTextProvider.getWorldlineSlipPrintText(worldlineData, finishReceipt, customerCard);
    }

    @Override
    public String getSevenPaySlipPrinterText(AdeoPOSApplication application, SevenPaySlipReceiptData sevenPayData,
                                             boolean finishedTransaction){
        return printTextProvider.getSevenPaySlipPrintText(sevenPayData, finishedTransaction);
    }

    @Override
    public String getVivaSlipPrinterText(AdeoPOSApplication application, VivaSlipReceiptData vivaData,
                                          boolean finishedTransaction){
        return printTextProvider.getVivaSlipPrintText(vivaData, finishedTransaction);
    }

}
