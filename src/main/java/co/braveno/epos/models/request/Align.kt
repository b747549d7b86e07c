/*
 * Horizontal alignment with three options: left, center, right.
 */
package co.braveno.epos.models.request

/**
 * The alignment.
 */
enum class Align {
    LEFT,
    CENTER,
    RIGHT
}
