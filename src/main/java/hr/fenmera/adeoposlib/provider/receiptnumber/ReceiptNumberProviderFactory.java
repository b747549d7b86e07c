/*
 * Returns a receipt number provider for the given basic data. Every call builds a new
 * ReceiptNumberProviderPremisesDevice whatever basicData holds, so all receipts share one
 * numbering form.
 */
package hr.fenmera.adeoposlib.provider.receiptnumber;

import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IReceiptNumberProvider;

/**
 * Picks how receipts are numbered. Every country numbers them as the Croatian fiscal receipt does
 * (order/business premises/device); where the tax service numbers the receipt itself (Serbia) its
 * number replaces the fiscal number once the receipt is registered.
 */
public class ReceiptNumberProviderFactory {

    public static IReceiptNumberProvider getReceiptNumberProvider(BasicData basicData) {
        return new ReceiptNumberProviderPremisesDevice(basicData);
    }
}
