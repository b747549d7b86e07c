/*
 * Chooses the receipt and report print-text provider from the country flags in BasicData and
 * passes the same managers to whichever provider it builds.
 */
package hr.fenmera.adeoposlib.provider.print;

import hr.fenmera.adeoposlib.manager.IPartnerManager;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.manager.ITaxManager;
import hr.fenmera.adeoposlib.manager.UserManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IPrintTextProvider;

public class PrintTextProviderFactory {

    public static IPrintTextProvider getPrintTextProvider(
            BasicData basicData,
            UserManager userManager,
            IReceiptManager receiptManager,
            IPaymentTypeManager paymentTypeManager,
            ITaxManager taxManager,
            IPartnerManager partnerManager) {
        // Montenegro is checked first, so a company flagged for both countries gets the Montenegro
        // provider. A company flagged for neither gets the generic one, so the result is never
        // null.
        if (basicData.isCompanyInMontenegro()) {
            return new PrintTextProviderMe(basicData, userManager, receiptManager, paymentTypeManager, taxManager, partnerManager);
        }
        if (basicData.isCompanyInSerbia()) {
            return new PrintTextProviderRs(basicData, userManager, receiptManager, paymentTypeManager, taxManager, partnerManager);
        }
        return new PrintTextProviderGeneric(basicData, userManager, receiptManager, paymentTypeManager, taxManager, partnerManager);
    }

}
