package rs.zenrivel.unibridgebinder.api;

public class PaymentResponse {

    /**
     * Expected values of the status field, as sent by the service.
     */
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_FAILURE = "FAILURE";
    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_ERROR = "ERROR";

    // High-level payment status fields
    public String status;               // SUCCESS / FAILURE / PENDING / ERROR
    public String authCode;             // Authorization code
    public String msg;                  // Description or message
    /**
     * Read with a default of 0 when the service omits it; amountDouble carries the same amount as
     * a decimal value.
     */
    public long amount;                 // Transaction amount
    public double amountDouble;         // Transaction amount as a decimal value
    public String transactionId;        // Transaction ID
    public String referenceNumber;      // Reference number
    public String dateTime;             // Timestamp of the transaction

    // Card and transaction identifiers
    public String pan;                  // Card number (PAN)
    public String cardBrand;            // Card brand
    public String responseCode;         // Response code
    public String stan;                 // Systems Trace Audit Number
    public String tid;                  // Terminal ID
    public String mid;                  // Merchant ID

    // Payment flow flags
    public int paymentStatus;           // Payment status code
    public String generatedStatusText;  // Descriptive status text
    public boolean transactionApproved; // True if transaction was approved

    // Extra fields
    public boolean updatePending;
    public String aid;
    public String tvr;
    public String tsi;
    public String cvm;

}
