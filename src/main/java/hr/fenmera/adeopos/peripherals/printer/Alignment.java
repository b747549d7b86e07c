/*
 * Shared by the printer implementations to say where a text line is placed across the paper.
 */
package hr.fenmera.adeopos.peripherals.printer;

/**
 * Text alignment on the paper. The order is the SDK alignment code (0 left, 1 centre, 2 right):
 * some printers send the ordinal as it is.
 */
public enum Alignment {
    LEFT,
    CENTER,
    RIGHT
}
