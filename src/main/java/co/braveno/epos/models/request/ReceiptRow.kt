/*
 * Defines the closed set of receipt row kinds that kotlinx.serialization can encode
 * polymorphically: blank spacers, dividers, one element, several elements, or a table.
 */
package co.braveno.epos.models.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "ReceiptRow")
sealed class ReceiptRow {
    @Serializable
    object Spacer : ReceiptRow()

    @Serializable
    data class Item(val item: RowElement) : ReceiptRow()

    @Serializable
    data class Items(val items: List<RowElement>) : ReceiptRow()

    @Serializable
    object Divider : ReceiptRow()

    /**
     * A table keeps its header cells and its body rows in two separate lists.
     */
    @Serializable
    data class Table(val headerCells: List<TableHeaderCell>, val rows: List<TableRow>) : ReceiptRow()
}
