/*
 * Mutable bean filled through setters before it is serialized. Fields left unset stay null, and
 * terminalShouldPrint defaults to false.
 */
package hr.fenmera.adeopos.integration.payment.card.aphrodite;

/**
 * Request sent as JSON in the "request" extra. Amounts are minor units as digit strings; a sale
 * sets totalAmount, a refund amount, a void the approval code and number of the original.
 */
public class AphroditeTransactionRequest {

    private String currency;
    /**
     * Example: a sale of 12.50 is set as "1250". The value is a string, so callers must format it
     * themselves, without a decimal separator.
     */
    private String totalAmount;
    private String amount;
    /**
     * For a void, these two are copied from the original transaction's response, which returns
     * fields of the same names.
     */
    private String approvalCode;
    private String transNum;
    /**
     * False unless set, so by default the terminal is not asked to print.
     */
    private boolean terminalShouldPrint;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public String getTransNum() {
        return transNum;
    }

    public void setTransNum(String transNum) {
        this.transNum = transNum;
    }

    public boolean isTerminalShouldPrint() {
        return terminalShouldPrint;
    }

    public void setTerminalShouldPrint(boolean terminalShouldPrint) {
        this.terminalShouldPrint = terminalShouldPrint;
    }
}
