// Stands in for the eKasa client library's ReceiptType (kind of a registered document).
package sk.galmelia.ekasalib.model.req

enum class ReceiptType { CashReceipt, InvalidReceipt, InvoicePayment, CashDeposit, CashWithdrawal }
