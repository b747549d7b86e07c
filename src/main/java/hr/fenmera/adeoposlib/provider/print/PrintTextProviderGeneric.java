/*
 * Print-text provider that the factory returns when the company is flagged for neither Montenegro
 * nor Serbia. Receipts and financial recapitulations are built by the assembly methods inherited
 * from PrintTextProviderAbstract, while daily and periodic reports give no text.
 */
package hr.fenmera.adeoposlib.provider.print;

import hr.fenmera.adeopos.integration.restful.cloud.model.MePeriodicReportResponse;
import hr.fenmera.adeoposlib.calculator.FinancialRecapitulation;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IPartnerManager;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.manager.UserManager;
import hr.fenmera.adeoposlib.model.BasicData;

import java.util.Date;

public class PrintTextProviderGeneric extends PrintTextProviderAbstract {

    public PrintTextProviderGeneric(BasicData basicData, UserManager userManager, IReceiptManager receiptManager, IPaymentTypeManager paymentTypeManager, ITaxManager taxManager, IPartnerManager partnerManager) {
        super(basicData, userManager, receiptManager, paymentTypeManager, taxManager, partnerManager);
    }

    @Override
    public ReceiptPrintTextData getReceiptPrintText(Receipt receipt, boolean isCopy) {
        // A copy is printed with the order-text layout instead of the full receipt layout.
        if(isCopy) {
            return assembleReceiptOrderTextForPrint(receipt);
        }

        return assembleReceiptTextForPrint(receipt);
    }

    @Override
    public String getFinancialRecapitulationPrintText(FinancialRecapitulation financialRecapitulation, Date recapDateBeginning, Date recapDateEnd, Double dailyCount, PosUser user, boolean recapitulation,
                                                      boolean dailyReport, boolean periodicalReport) {
        // Passes the same arguments it received, with the user moved ahead of the dates to match
        // the assembly method's order.
        return assembleFinancialRecapitulationTextForPrint(financialRecapitulation, user, recapDateBeginning, recapDateEnd, dailyCount, recapitulation, dailyReport, periodicalReport);
    }

    @Override
    public String getDailyReportPrintText(FinancialRecapitulation financialRecapitulation, Date recapDateBeginning, Date recapDateEnd, Double dailyCount, PosUser user, boolean recapitulation, boolean dailyReport, boolean periodicalReport, Integer numberOfOperations) {
        // Returns null for every input, so callers of this provider get no daily report text and
        // have to handle null.
        return null;
    }

    @Override
    public String getPeriodicReportPrintText(PosUser user, MePeriodicReportResponse reportResponse, Date reportDateFrom, Date reportDateTo) {
        // Also null, so this provider never uses the periodic report response or the dates.
        return null;
    }
}
