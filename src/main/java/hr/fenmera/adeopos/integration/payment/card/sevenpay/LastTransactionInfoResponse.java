package hr.fenmera.adeopos.integration.payment.card.sevenpay;

/**
 * Response giving an error code and the details of the last transaction the terminal actually
 * performed.
 */
public class LastTransactionInfoResponse {

    // Number of the error from the list of error numbers.
    private Integer errorCode;

    // Data about the last POS transaction actually performed.
    private SevenPayTransactionResponse transactionInfo;

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public SevenPayTransactionResponse getTransactionInfo() {
        return transactionInfo;
    }

    public void setTransactionInfo(SevenPayTransactionResponse transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

}
