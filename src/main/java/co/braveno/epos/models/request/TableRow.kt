package co.braveno.epos.models.request

import kotlinx.serialization.Serializable

/**
 * Represents a row in a table with a list of cell elements.
 *
 * @property cells The list of cell text elements in the row
 */
@Serializable
data class TableRow(
    val cells: List<RowElement.Text>,
)
