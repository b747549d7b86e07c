// Stands in for the eKasa client library's ErrorCode (the error_code of an eKasa app reply); the
// codes the program compares against.
package sk.galmelia.ekasalib.model.resp

enum class ErrorCode { NO_ERROR, BUSY, TIMEOUT }
