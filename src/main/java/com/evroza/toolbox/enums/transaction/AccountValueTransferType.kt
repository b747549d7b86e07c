package com.evroza.toolbox.enums.transaction

/**
 * The [AccountValueTransferType] enum defines the types of account value transfer operations
 * applicable to different transaction types within the terminal system.
 * This classification helps distinguish between financial transactions that impact account balances
 * and administrative operations that do not involve a transfer of funds.
 */
enum class AccountValueTransferType {
    /**
     * Indicates no account value transfer operation.
     * This is typically used for administrative or informational transactions
     * (e.g., reports, logon, check status) that do not affect the account balance.
     */

    NONE,

    /**
     * Represents a query operation to retrieve account information (e.g., balance inquiry)
     * without performing an actual debit or credit.
     */
    QUERY,

    /**
     * Indicates a debit operation, where the transaction amount is subtracted from the account.
     * This is typical for purchases and cash withdrawals.
     */
    DEBIT,

    /**
     * Indicates a credit operation, where the transaction amount is added to the account.
     * This is typical for refunds or deposits.
     */
    CREDIT,

    /**
     * A specialized debit operation where the amount can be adjusted post-transaction.
     */
    DEBIT_ADJUSTMENT,

    /**
     * A specialized credit operation where the amount can be adjusted post-transaction.
     */
    CREDIT_ADJUSTMENT,

    /**
     * Indicates that the transaction amount is put on hold or reserved on the account
     * without being immediately debited (e.g., pre-authorization).
     * This temporarily reduces the available balance but does not finalize the transaction.
     */
    HOLD,

    /**
     * Indicates that a previously changed amount is rolled back or reversed
     * (e.g., in a void transaction).
     */
    REVERSE
}
