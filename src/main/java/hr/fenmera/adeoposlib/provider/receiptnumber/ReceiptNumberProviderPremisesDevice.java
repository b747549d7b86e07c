/*
 * Builds a receipt number from an order number and two values read from BasicData, and gives that
 * same string as the fiscal number.
 */
package hr.fenmera.adeoposlib.provider.receiptnumber;

import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IReceiptNumberProvider;

/**
 * "order/business premises code/device number", e.g. "42/PP1/3": the form of the receipt number the
 * Croatian fiscalization request is built from and the signature code check expects.
 */
public class ReceiptNumberProviderPremisesDevice implements IReceiptNumberProvider {

    private final BasicData basicData;

    public ReceiptNumberProviderPremisesDevice(BasicData basicData) {
        this.basicData = basicData;
    }

    @Override
    public String getReceiptNumberNext(int receiptOrder) {
        // Reads orgUnitCode and posNumber at each call, so later changes to basicData show in the
        // next number; String.format writes a null code as the word null.
        return String.format("%d/%s/%s", receiptOrder, basicData.getOrgUnitCode(), basicData.getPosNumber());
    }

    @Override
    public String getReceiptFiscalNumberNext(int receiptOrder) {
        // Gives the same string as the receipt number, because this form has no separate fiscal
        // number.
        return getReceiptNumberNext(receiptOrder);
    }
}
