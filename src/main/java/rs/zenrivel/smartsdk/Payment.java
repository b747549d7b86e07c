/*
 * Carries the parameters of one payment request as a mutable object. A Payment is filled either
 * through Builder, whose methods write straight into the single Payment that build hands back, or
 * through the chained setters on Payment itself, which cover only some fields. Amount, currency,
 * foreign transaction id and the tipping fields have no setter, so only Builder can assign them.
 * API.openPaymentActivity reads just the amount and the foreign transaction id from it.
 */
package rs.zenrivel.smartsdk;

/**
 * Used to pass against payment activity.
 * Parameters as part of a payment request.
 */
public class Payment {
    /**
     * The amount is not validated: any double, including zero or a negative, is stored as given,
     * so productAmount(-5.0) makes getProductAmount() return -5.0.
     */
    private double productAmount;
    private Currency currency;
    private String foreignTransactionId;
    private boolean tippingModeEnabled;
    private double tipAmount;

    /**
     * Operator code and reference fields stay null or 0 unless set through Builder or a setter,
     * and nothing here checks them.
     */
    private String operatorCode;
    private String referenceNumber;
    private int referenceType;

    private boolean motoTransaction;
    private boolean giftCardTransaction;

    private String motoPassword;
    private boolean fixedPinpad;

    /**
     * These two flags default to true, unlike every other boolean here, so a Payment built without
     * touching them reports both brandings enabled.
     */
    private boolean mastercardSonicBranding = true;
    private boolean visaSensoryBranding = true;

    private String eReceiptReceiver;
    /**
     * Receipt print flags are ints, not booleans, and default to 0 when never set.
     */
    private int printMerchantReceipt;
    private int printCustomerReceipt;

    private int baseColor;

    /**
     * Each call returns a new Builder wrapping its own fresh Payment, so separate builders never
     * share state.
     */
    public static Builder builder() {
        return new Builder();
    }

    public double getProductAmount() {
        return productAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public boolean isTippingModeEnabled() {
        return tippingModeEnabled;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public int getReferenceType() {
        return referenceType;
    }

    public boolean isMotoTransaction() {
        return motoTransaction;
    }

    public boolean isGiftCardTransaction() {
        return giftCardTransaction;
    }

    public String getMotoPassword() {
        return motoPassword;
    }

    public boolean getFixedPinpad() {
        return fixedPinpad;
    }

    public boolean mastercardSonicBranding() {
        return mastercardSonicBranding;
    }

    public boolean visaSensoryBranding() {
        return visaSensoryBranding;
    }

    public String getEReceiptReceiver() {
        return eReceiptReceiver;
    }

    public int getPrintMerchantReceipt() {
        return printMerchantReceipt;
    }

    public int getPrintCustomerReceipt() {
        return printCustomerReceipt;
    }

    public int getBaseColor() {
        return baseColor;
    }

    /**
     * Setters change this instance in place and return it for chaining, so every holder of the
     * reference sees the change, including a Builder that produced it.
     */
    public Payment setMotoTransaction(boolean motoTransaction) {
        this.motoTransaction = motoTransaction;
        return this;
    }

    public Payment setGiftCardTransaction(boolean giftCardTransaction) {
        this.giftCardTransaction = giftCardTransaction;
        return this;
    }

    public Payment setMotoPassword(String motoPassword) {
        this.motoPassword = motoPassword;
        return this;
    }

    public Payment setFixedPinpad(boolean fixedPinpad) {
        this.fixedPinpad = fixedPinpad;
        return this;
    }

    public Payment setMastercardSonicBranding(boolean mastercardSonicBranding) {
        this.mastercardSonicBranding = mastercardSonicBranding;
        return this;
    }

    public Payment setVisaSensoryBranding(boolean visaSensoryBranding) {
        this.visaSensoryBranding = visaSensoryBranding;
        return this;
    }

    public Payment setEReceiptReceiver(String eReceiptReceiver) {
        this.eReceiptReceiver = eReceiptReceiver;
        return this;
    }

    public Payment setPrintMerchantReceipt(int printMerchantReceipt) {
        this.printMerchantReceipt = printMerchantReceipt;
        return this;
    }

    public Payment setPrintCustomerReceipt(int printCustomerReceipt) {
        this.printCustomerReceipt = printCustomerReceipt;
        return this;
    }

    public Payment setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        return this;
    }

    public Payment setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
        return this;
    }

    /**
     * Number and type are always set together; there is no setter for just one of them.
     */
    public Payment setReference(String referenceNumber, int referenceType) {
        this.referenceNumber = referenceNumber;
        this.referenceType = referenceType;
        return this;
    }


    public static class Builder {
        /**
         * The Payment under construction; the reference is final, but the object stays mutable and
         * is the one that build returns.
         */
        private final Payment p = new Payment();

        public Builder productAmount(double amt)          { p.productAmount = amt; return this; }
        public Builder currency(Currency curr)            { p.currency = curr; return this; }
        public Builder foreignTransactionId(String id)    { p.foreignTransactionId = id; return this; }
        public Builder tippingModeEnabled(boolean b)      { p.tippingModeEnabled = b; return this; }
        public Builder tipAmount(double amt)              { p.tipAmount = amt; return this; }
        public Builder operatorCode(String code)          { p.operatorCode = code; return this; }
        public Builder reference(String number, int type) {  p.referenceNumber = number;  p.referenceType = type;  return this; }
        public Builder motoTransaction(boolean b)         { p.motoTransaction = b; return this; }
        public Builder giftCardTransaction(boolean b)     { p.giftCardTransaction = b; return this; }
        public Builder motoPassword(String pwd)           { p.motoPassword = pwd; return this; }
        public Builder fixedPinpad(boolean fixed)         { p.fixedPinpad = fixed; return this; }
        public Builder mastercardSonicBranding(boolean b) { p.mastercardSonicBranding = b; return this; }
        public Builder visaSensoryBranding(boolean b)     { p.visaSensoryBranding = b; return this; }
        public Builder eReceiptReceiver(String rcv)       { p.eReceiptReceiver = rcv; return this; }
        public Builder printMerchantReceipt(int flag)     { p.printMerchantReceipt = flag; return this; }
        public Builder printCustomerReceipt(int flag)     { p.printCustomerReceipt = flag; return this; }
        public Builder baseColor(int color)               { p.baseColor = color; return this; }

        /**
         * Returns the same instance on every call without copying, so builder calls made after
         * build still change the Payment already handed out, and two build calls yield one object.
         */
        public Payment build() {
            return p;
        }
    }
}
