/*
 * Both methods take the same order number, so a receipt's number and its fiscal number are derived
 * from one counter.
 */
package hr.fenmera.adeoposlib.provider;

/**
 * Makes a receipt's number and fiscal number from its order number (the receipt's place in the
 * year's, or in Slovakia the month's, sequence).
 */
public interface IReceiptNumberProvider {

    String getReceiptNumberNext(int receiptOrder);

    String getReceiptFiscalNumberNext(int receiptOrder);
}
