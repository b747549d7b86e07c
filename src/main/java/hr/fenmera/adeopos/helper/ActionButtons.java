/*
 * One static method fills a fixed array of nine flags; index i is the i-th action in the order
 * listed. Each flag comes from two state checks on the receipt manager, the document type and the
 * company's country, so callers must read the flags by index.
 */
package hr.fenmera.adeopos.helper;

import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.DocumentType;

/**
 * Which receipt actions the receipt list menu offers for a receipt, in the menu's order: info,
 * edit, delete, flag for resync, copy document (RS), invoice from proforma (RS), add tip (HR),
 * change payment type (HR), change partner (HR).
 */
public class ActionButtons {

    /**
     * Passed as is to receiptIsInState to test for the state that the Croatian actions need.
     */
    private static final String STATE_REGISTERED = "397ec52f-5fff-4c33-855e-5e6fc4c17f63";

    public static boolean[] getReceiptActions(BasicData basicData, IReceiptManager receiptManager, Receipt receipt) {
        boolean[] actions = new boolean[9];
        // finished splits the general actions: edit and delete apply before it, and resync and the
        // Serbian document actions apply after it.
        boolean finished = receiptManager.receiptIsInChangeForbiddenState(receipt);
        boolean registered = receiptManager.receiptIsInState(receipt, STATE_REGISTERED);
        DocumentType documentType = receipt.getDocumentTypeEnum();

        actions[0] = true;
        actions[1] = !finished;
        actions[2] = !finished;
        actions[3] = finished;
        actions[4] = basicData.isCompanyInSerbia() && finished && documentType != DocumentType.COPY;
        actions[5] = basicData.isCompanyInSerbia() && finished && documentType == DocumentType.PROFORMA;
        // A tip is offered only for invoices in that state, while payment type and partner changes
        // are offered for any document in it.
        actions[6] = basicData.isCompanyInCroatia() && registered && documentType == DocumentType.INVOICE;
        actions[7] = basicData.isCompanyInCroatia() && registered;
        actions[8] = basicData.isCompanyInCroatia() && registered;
        return actions;
    }
}
