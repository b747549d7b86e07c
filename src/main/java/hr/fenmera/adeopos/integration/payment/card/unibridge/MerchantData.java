/*
 * Reads optional merchant and receipt details out of an Android Bundle into a read-only holder.
 * Each value is copied only when its key is present, so a missing key leaves the field null. The
 * receipt footer type is a boxed Integer so that its absence stays null instead of becoming 0. The
 * getters return the copied values unchanged.
 */
package hr.fenmera.adeopos.integration.payment.card.unibridge;

import android.os.Bundle;

public class MerchantData {

    /**
     * Bundle keys looked up by the constructor; they must match the sender's extras exactly,
     * including the upper-case MID.
     */
    private static final String BILLING_DESCRIPTOR = "billing_descriptor";
    private static final String ADDRESS_LINE1 = "address_line1";
    private static final String ADDRESS_LINE2 = "address_line2";
    private static final String MID = "MID";
    private static final String CUSTOM_RECEIPT_ROW1 = "custom_receipt_row1";
    private static final String CUSTOM_RECEIPT_ROW2 = "custom_receipt_row2";
    private static final String RECEIPT_FOOTER_TYPE = "receipt_footer_type";
    private static final String MERCHANT_NAME = "merchant_name";

    private String billingDescriptor;
    private String addressLine1;
    private String addressLine2;
    private String mid;
    private String customReceiptRow1;
    private String customReceiptRow2;
    private Integer receiptFooterType;
    private String merchantName;

    /**
     * The extras must be non-null, since containsKey is called on them directly.
     */
    public MerchantData(Bundle extras) {
        if (extras.containsKey(BILLING_DESCRIPTOR)) {
            billingDescriptor = extras.getString(BILLING_DESCRIPTOR);
        }
        if (extras.containsKey(ADDRESS_LINE1)) {
            addressLine1 = extras.getString(ADDRESS_LINE1);
        }
        if (extras.containsKey(ADDRESS_LINE2)) {
            addressLine2 = extras.getString(ADDRESS_LINE2);
        }
        if (extras.containsKey(MID)) {
            mid = extras.getString(MID);
        }
        if (extras.containsKey(CUSTOM_RECEIPT_ROW1)) {
            customReceiptRow1 = extras.getString(CUSTOM_RECEIPT_ROW1);
        }
        if (extras.containsKey(CUSTOM_RECEIPT_ROW2)) {
            customReceiptRow2 = extras.getString(CUSTOM_RECEIPT_ROW2);
        }
        if (extras.containsKey(RECEIPT_FOOTER_TYPE)) {
            // containsKey guards this read because getInt returns 0 for a missing key, which could
            // not be told apart from a real footer type of 0.
            receiptFooterType = extras.getInt(RECEIPT_FOOTER_TYPE);
        }
        if (extras.containsKey(MERCHANT_NAME)) {
            merchantName = extras.getString(MERCHANT_NAME);
        }
    }

    public String getBillingDescriptor() {
        return billingDescriptor;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getMid() {
        return mid;
    }

    public String getCustomReceiptRow1() {
        return customReceiptRow1;
    }

    public String getCustomReceiptRow2() {
        return customReceiptRow2;
    }

    public Integer getReceiptFooterType() {
        return receiptFooterType;
    }

    public String getMerchantName() {
        return merchantName;
    }

}
