/*
 * Plain int constants for transaction outcomes, from 0 for success through 7 for an invalid
 * amount; callers compare results against these values.
 */
package rs.zenrivel.smartsdk;

public class TransactionProcessingResult {
    // Transaction result codes
    public final static int TRANSACTION_SUCCESS    = 0;
    public final static int TRANSACTION_CANCELED   = 1;
    public final static int TRANSACTION_DECLINED   = 2;
    public final static int TRANSACTION_FAILED     = 3;
    public final static int DEVICE_NOT_ACTIVATED   = 4;
    public final static int NO_DATA_FOUND          = 5;
    public final static int INVALID_CURRENCY       = 6;
    public final static int INVALID_AMOUNT         = 7;
}
