/*
 * Reports the end of a fiscalization call with the receipt involved and whether printing should
 * follow, so a subscriber can go on to the print step.
 */
package hr.fenmera.adeopos.eventbus.events;

import hr.fenmera.adeoposlib.dao.generated.Receipt;

/**
 * The fiscalization call for a receipt finished; {@code doPrintAfter} asks for the receipt to be printed.
 */
public class ReceiptFiscalizeCallFinishedEvent {
    public final Receipt receipt;
    public final boolean doPrintAfter;

    public ReceiptFiscalizeCallFinishedEvent(Receipt receipt, boolean doPrintAfter) {
        this.receipt = receipt;
        this.doPrintAfter = doPrintAfter;
    }
}
