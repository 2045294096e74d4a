package com.cyteto.mobile.sdk.android.exception

class CyteToError {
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

    fun getErrorCode(): Int {
        // Returns -1 only when sdkErrorCode was set to null, since it starts at 0.
        return sdkErrorCode?: -1
    }

    /**
     * Gets the error message from the exception.
     * @return The error message.
     */
    fun getErrorMessage(): String {
        // Same order of choices as CellularException.getErrorMessage, but without the exception's
        // class name in front of the message.
        return if (exception != null && exception!!.localizedMessage != null && error_description != null && error_description != "") {
            (exception!!.localizedMessage!! + " - " + error_description + " "
                    + if (httpCode == null) "" else " - $httpCode")
        } else if (exception != null && exception!!.localizedMessage != null) {
            (exception!!.localizedMessage!!
                    + if (httpCode == null) "" else " - $httpCode")
        } else {
            // Falls back to the description, then the code, then "unknown_error" with the SDK
            // code.
            error_description ?: error_code ?: ("unknown_error $sdkErrorCode")
        }
    }

    fun getResponseStatusCode(): Int {
        // -1 means no HTTP status was recorded.
        return httpCode?: -1
    }
}
