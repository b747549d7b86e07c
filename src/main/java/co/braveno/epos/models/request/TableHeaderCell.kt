package co.braveno.epos.models.request

import kotlinx.serialization.Serializable

/**
 * Represents a cell in the header row of a table, containing a title and weight for layout calculations.
 *
 * @property element The header text element
 * @property weight The relative weight for table column width calculations
 */
@Serializable
data class TableHeaderCell(
    val element: RowElement.Text,
    val weight: Float = 1F,
)
