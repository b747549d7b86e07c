package com.evroza.toolbox.enums.transaction

import com.evroza.toolbox.enums.language.Term
import com.evroza.toolbox.interfaces.Encodable

/**
 * Enum representing various types of transactions supported by the terminal.
 *
 * @constructor
 * Creates an enum entry with specific attributes.
 * @param code The numeric code of the transaction type
 * @param isoCode The transaction type-specific ISO8583 `field 003 Processing Code`
 * @param accountValueTransferType The transaction type value transfer type to know if transaction
 * is considered financial and to determine how to apply the transaction amount to the account value.
 * A none value, transaction type considered administrative and not financial.
 * This is chosen by default as the safest option
 * @param term The label to show in receipts and terminal screens
 */
enum class TransactionType(val code: Int,
                           val isoCode: Int,
                           val accountValueTransferType: AccountValueTransferType = AccountValueTransferType.NONE,
    val term: Term = Term.Missing) : Encodable {
    /** Purchase. A purchase is a transaction used primarily in retail, POS or Retail environment. */
    PURCHASE(4, 0x00, AccountValueTransferType.DEBIT, Term.TrxPurchase),
    /** Purchase with a tip. Tip, also known as gratuity is money paid by the customer
     * as an extra on top of the purchase price. */
    PURCHASE_WITH_TIP(8, 0x00, AccountValueTransferType.DEBIT, Term.TrxPurchaseTip),
    /** Purchase with cash back. Cash back is a service where the customer is given money
     * during a purchase, typically paid as part of a debit card or credit card transaction. */
    PURCHASE_WITH_CASHBACK(22, 0x09, AccountValueTransferType.DEBIT, Term.TrxPurchaseCashback),
    /** Cash advance. This is a pseudo-cash transaction,
     * where a cardholder request and receives cash from the merchant. Available only in certain number of merchants. */
    CASH_ADVANCE(13, 0x01, AccountValueTransferType.DEBIT, Term.TrxCashAdvance),
    /** Preauthorization. This request is used to authorize services to be performed later.
     * Example: Hotel stay. Requires a Completion. */
    PREAUTHORIZATION(11, 0x00, AccountValueTransferType.HOLD, Term.TrxPreauth),
    /** Completion. This request is used to complete a Preauthorization, example: hotel check-out request. */
    COMPLETION(12, 0x00, AccountValueTransferType.DEBIT, Term.TrxCompletion),
    /** Balance inquiry. Request to return the balance of the loaded account, inserted card. */
    BALANCE_INQUIRY(16, 0x31, AccountValueTransferType.QUERY, Term.TrxBalanceInquiry),
    /** Refund. This request is used to reverse a Purchase or Cash Advance. */
    REFUND(6, 0x20, AccountValueTransferType.CREDIT, Term.TrxPurchaseRefund),
    /** Void. This request is used to reverse a previous host-approved Purchase or Cash Advance. Void has reversal behavior */
    VOID(5, 0x02, AccountValueTransferType.REVERSE, Term.TrxPurchaseVoid),
    /** Cancellation of a UPI transaction. In order to be able to cancel a UPI ALIPAY/WECHAT transaction,
     * special void is provided that is not doing automatic reversal.
     * It is deleting a trx from a batch to make it impossible to cancel trx
     * later but also marking the trx as cancelled. This special void should be performed on all
     * cancelled transactions and then the special void must be correctly added to the whole report. */
    CANCELLATION_UPI(24, 0x02, AccountValueTransferType.REVERSE),
    /** Void preauthorization. Reverses a Preauthorization transaction. */
    PREAUTHORIZATION_VOID(25, 0x02, AccountValueTransferType.HOLD, Term.TrxPreauthVoid),
    /** Redeem from loyalty card. Reduce the points balance and the cash balance in the transaction. */
    REDEMPTION(18, 0x00, AccountValueTransferType.DEBIT, Term.TrxRedemption),
    /** Installment pre-token. It is the installment purchase using a previously issued token. */
    INSTALLMENT_PURCHASE(10, 0x00, AccountValueTransferType.DEBIT, Term.TrxInstallmentPurchase),
    /** Mail or telephone order. A purchase transaction sent to an acquirer telephonically dialed or
     * by mail request, using the pan and expire date provided by client. */
    MAIL_OR_TELEPHONE_ORDER(14, 0x80, AccountValueTransferType.DEBIT, Term.TrxMoto),

    /**
     * Entries from here on give no term, so they get Term.Missing. The named isoCode argument is
     * in its own position, which lets the following arguments stay positional.
     */
    TIP_ADJUSTMENT(9, isoCode = 0x00, AccountValueTransferType.DEBIT_ADJUSTMENT, Term.TrxTipAdjust),
    OFFLINE_SALE(15, isoCode = 0x00, AccountValueTransferType.DEBIT),
    PURCHASE_ADJUSTMENT(21, isoCode = 0x00, AccountValueTransferType.DEBIT_ADJUSTMENT),
    REFUND_ADJUSTMENT(20, isoCode = 0x20, AccountValueTransferType.CREDIT_ADJUSTMENT),
    POINTS_COLLECTION(19, isoCode = 0x00, AccountValueTransferType.DEBIT),
    CAFETERIA(17, isoCode = 0x00, AccountValueTransferType.DEBIT),
    /**
     * Entries with 0xFF and NONE are administrative: isFinancial() is false, so isReversible() is
     * also false.
     */
    LOGON(0, 0xFF, AccountValueTransferType.NONE, Term.TrxLogon),
    LOGOFF(31, 0xFF),
    CLOSE_FINANCIAL_PERIOD(2, 0xFF, AccountValueTransferType.NONE, Term.TrxBatchClose),
    SUBTOTALS(3, 0xFF),
    PRINT_RECEIPT_COPY(103, 0xFF),
    TEST_CONNECTION(1, 0xFF),
    DCC_QUERY(7, 0xFF),
    MCI_FOLLOW_UP(23, 0xFF),
    READ_CARD_DATA(32, 0xFF),
    LAST_TRANSACTION_STATUS(33, 0xFF),
    READ_TOTALS(34, 0xFF),
    SERVER_STATUS(27, 0xFF),
    KEY_ASSIGN(28, 0xFF),
    TERMINAL_INSTALLED(29, 0xFF),
    TERMINAL_DEINSTALLED(30, 0xFF),
    /**
     * decode does not fall back to this entry. An unmatched code gives null, and 105 only returns
     * UNKNOWN when asked for directly.
     */
    UNKNOWN(105, isoCode = 0xFF, AccountValueTransferType.NONE, Term.TrxUnknown);

    /** Returns true if this transaction type is categorized as financial. */
    fun isFinancial(): Boolean = accountValueTransferType != AccountValueTransferType.NONE

    /** Returns true if this transaction type is categorized as administrative. */
    fun isAdministrative(): Boolean = !isFinancial()

    /** Returns true if this transaction type is reversible. */
    fun isReversible(): Boolean = !isAdministrative() && this != VOID

    /**
     * Encodes the transaction type code into a 4-digit string, as used by the protocol.
     *
     * @return The encoded transaction type.
     */
    override fun encode(): String {
        // A null locale means no localized digits are used. Code 4 becomes "0004", and codes above
        // 9999 come out longer than four digits.
        return String.format(null, "%04d", code)
    }

    /**
     * Formats as two uppercase hex digits, for example 0x31 gives "31" and 0xFF gives "FF". Values
     * below 0x10 are zero-padded, so 0x09 gives "09".
     */
    fun encodeIsoCode(): String = String.format("%02X", isoCode)

    companion object {
        /**
         * Decodes a transaction type code into its corresponding enum value.
         *
         * @param code The integer code of the transaction type to decode.
         * @return The corresponding [TransactionType], or null if not found.
         */
        fun decode(code: Int): TransactionType? {
            // Returns the first entry in declaration order, so entries with a shared code resolve
            // to the one declared earliest.
            return TransactionType.entries.firstOrNull { it.code == code }
        }

        fun decode(code: String): TransactionType? {
            // toInt() throws NumberFormatException on empty or non-numeric text, so this does not
            // return null for it. Leading zeros are accepted, so "0004" gives PURCHASE.
            return TransactionType.entries.firstOrNull { it.code == code.toInt() }
        }
    }
}
