package com.evroza.toolbox.exceptions.printer

/**
 * Exception thrown when printer-related errors occur.
 * This class encapsulates printer-specific issues such as missing paper, printer status problems,
 * or printer communication failures that may occur
 * during print operations.
 *
 * @property error The specific error type that caused the printer exception.
 * @property message Optional custom error message.
 * @property cause Optional underlying cause of the exception.
 */
class PrinterException @JvmOverloads constructor(val error: Error,
                       message: String? = null,
                       cause: Throwable? = null) : Exception(message, cause) {
    /**
     * Enumeration of possible printer error conditions.
     */
    enum class Error {
        /** Printing not permitted.  */
        NOT_PERMITTED,

        /** Printing not supported.  */
        NOT_SUPPORTED,

        /** Printer disabled.  */
        DISABLED,

        /** Printer busy.  */
        BUSY,

        /** No paper available.  */
        NO_PAPER,

        /** Printer cover open.  */
        COVER_OPEN,

        /** The command passed to the printer has invalid content.  */
        INVALID_CONTENT,

        /** Unable to communicate with the printer.  */
        UNABLE_TO_COMMUNICATE,

        /** Printer voltage too low.  */
        LOW_VOLTAGE,

        /** Printer temperature too high.  */
        HIGH_TEMPERATURE,

        /** Not classified error.  */
        NOT_CLASSIFIED
    }
}
