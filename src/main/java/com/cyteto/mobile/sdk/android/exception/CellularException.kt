package com.cyteto.mobile.sdk.android.exception

/**
 * An error reported by the SDK, carrying the error message and status codes.
 */
class CellularException {
    /** The error descriptions. */
    var error_description: String? = null
    /** The error code. */
    var error_code: String? = null
    /** The HTTP status code received in response. */
    var httpCode: Int? = null
    /** The SDK internal error code. */
    var sdkErrorCode: Int? = 0
    /** The exception when handled try - catch. * */
    var exception: Exception? = null

    constructor() {}
    /**
     * The constructor built using the exception.
     * @param exception The `Exception` object indicating an unexpected error
     * during an MNO operation.
     */
    constructor(exception: Exception) {
        this.exception = exception
    }

    @Deprecated(message = "This function is deprecated and will be removed in future versions. Use getSDKErrorCode instead.", replaceWith = ReplaceWith("getSDKErrorCode()"))
    fun getErrorCode(): Int {

        return sdkErrorCode ?: -1
    }

    /**
     * Gets the error message from the exception.
     * @return The error message.
     */
    fun getErrorMessage(): String {
        // The description is added to the exception text only when it is non-empty. An empty
        // description falls through to the exception-only branch.
        return if (exception != null && exception!!.localizedMessage != null && error_description != null && error_description != "") {
            (exception!!::class.java.simpleName + " " + exception!!.localizedMessage + " - " + error_description + " "
                    + if (httpCode == null) "" else " - $httpCode")
        } else if (exception != null && exception!!.localizedMessage != null) {
            (exception!!::class.java.simpleName + " "
                    + exception!!.localizedMessage
                    + if (httpCode == null) "" else " - $httpCode")
        } else {
            // With no usable exception message, the description wins over the code, and
            // "unknown_error" plus the SDK code is the last resort.
            error_description ?: error_code ?: ("unknown_error $sdkErrorCode")
        }
    }

    fun getHttpStatusCode(): Int {
        return httpCode ?: -1
    }

    fun getSDKErrorCode(): Int {
        // sdkErrorCode starts at 0, so -1 appears only after it has been set to null.
        return sdkErrorCode ?: -1
    }
    /**
     * Copies every field one by one; the same exception object is shared, not cloned.
     */
    fun toIPError(): CyteToError{
        val ipError = CyteToError()
        ipError.httpCode = this.httpCode
        ipError.sdkErrorCode = this.sdkErrorCode
        ipError.error_code = this.error_code
        ipError.error_description = this.error_description
        ipError.exception = this.exception
        return  ipError
    }
}
