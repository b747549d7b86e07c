/*
 * Validates a receipt print request while it is being constructed. The init block checks every row
 * and throws IllegalArgumentException with the first failing message. Each private helper judges
 * one row and returns true for row kinds it does not inspect.
 */
package co.braveno.epos.models.request

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
public data class PrintReceiptTemplate(
   override val requestId: String,
   val rows: List<ReceiptRow>
) : RequestModel, ForegroundRequest {

   // Not serialized with the template, and not part of the data class components.
   @Transient
   private val maxTemplateRows: Int = 150
   @Transient
   private val maxItemsInRow: Int = 10

   /**
    * This block runs after the two limits are initialized, because Kotlin runs initializers in
    * declaration order. Placed above them, it would compare against zero.
    */
   init {
      require(rows.isNotEmpty()) { "Receipt template must not be empty." }
      // Each top-level row counts once, and each table body row counts again. For example, 100
      // rows holding a table with 50 body rows totals 150 and passes.
      require(rows.size + rows.filterIsInstance<ReceiptRow.Table>().sumOf { it.rows.size } <= maxTemplateRows) { "Receipt template exceeds $maxTemplateRows rows." }
      require(rows.all { isRowTextValid(it) }) { "Receipt row text must not be blank." }
      require(rows.all { hasValidTableHeaderCellCount(it) }) { "All table rows must match the header cell count." }
      require(rows.all { isQrCodeUrlValid(it) }) { "Receipt row QR code URL must not be blank." }
      require(rows.all { hasValidNumberOfItemsInRow(it, maxItemsInRow) }) { "Receipt row exceeds the maximum number of items allowed in a row ($maxItemsInRow)." }
   }

   private fun isRowTextValid(receiptRow: ReceiptRow): Boolean {
      // A single item that is not text gives null, and null != false is true, so only blank text
      // fails.
      return when (receiptRow) {
         is ReceiptRow.Item -> (receiptRow.item as? RowElement.Text)?.text?.isNotBlank() != false
         is ReceiptRow.Items -> receiptRow.items.filterIsInstance<RowElement.Text>()
            .none { it.text.isBlank() }

         is ReceiptRow.Table -> {
            if (receiptRow.headerCells.any { it.element.text.isBlank() }) {
               false
            } else {
               receiptRow.rows.flatMap { it.cells }.none { it.text.isBlank() }
            }
         }

         else -> true
      }
   }

   private fun hasValidTableHeaderCellCount(receiptRow: ReceiptRow): Boolean {
      // An empty table body passes, because all on an empty list is true.
      return (receiptRow as? ReceiptRow.Table)?.let { row ->
         row.rows.all { it.cells.size == row.headerCells.size }
      } ?: true
   }

   private fun isQrCodeUrlValid(receiptRow: ReceiptRow): Boolean {
      return when (receiptRow) {
         is ReceiptRow.Item -> (receiptRow.item as? RowElement.QrCode)?.url?.isNotBlank() != false
         is ReceiptRow.Items -> receiptRow.items.filterIsInstance<RowElement.QrCode>()
            .none { it.url.isBlank() }

         else -> true
      }
   }

   private fun hasValidNumberOfItemsInRow(receiptRow: ReceiptRow, maxItemsInRow: Int): Boolean {
      return when (receiptRow) {
         is ReceiptRow.Items -> receiptRow.items.size <= maxItemsInRow

         is ReceiptRow.Table -> {
            // The header width is checked on its own, so a wide header fails even with no body
            // rows.
            if (receiptRow.headerCells.size > maxItemsInRow) {
               false
            } else {
               receiptRow.rows.none { it.cells.size > maxItemsInRow }
            }
         }

         else -> true
      }
   }
}
