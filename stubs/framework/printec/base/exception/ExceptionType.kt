// Stand-in for the Printec xPOS framework's exception kinds (the framework is not served).
package framework.printec.base.exception

sealed interface ExceptionType {
    enum class Base : ExceptionType { HANDLED, ILLEGAL_ARGUMENT }
}

sealed interface ExceptionSubType {
    enum class Base : ExceptionSubType { INVALID_DATA, PARSING }
}
