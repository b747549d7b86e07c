// Stand-in for the Printec xPOS framework's library exception (the framework is not served).
package framework.printec.base.exception

class PRLibraryException private constructor(
    val library: String,
    val type: ExceptionType?,
    val subType: ExceptionSubType?,
    val method: String?,
    message: String?
) : Exception(message) {

    class Builder(private val library: String) {
        private var type: ExceptionType? = null
        private var subType: ExceptionSubType? = null
        private var method: String? = null
        private var message: String? = null

        fun setType(type: ExceptionType) = apply { this.type = type }
        fun setSubType(subType: ExceptionSubType) = apply { this.subType = subType }
        fun setMethod(method: String) = apply { this.method = method }
        fun setMessage(message: String) = apply { this.message = message }
        fun build() = PRLibraryException(library, type, subType, method, message)
    }
}
