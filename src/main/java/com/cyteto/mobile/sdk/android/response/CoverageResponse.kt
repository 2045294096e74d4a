package com.cyteto.mobile.sdk.android.response

import org.json.JSONObject

/**
 * The answer of the coverage endpoint, a JSON object `{"available": true|false, "operator": "..."}`.
 * A body that is not JSON, or lacks "available", counts as not available.
 */
class CoverageResponse(
    val statusCode: Int,
    val responseData: String?
) {
    val isAvailable: Boolean
    /** The operator the server saw the request come from, when it says. */
    val operatorCode: String?

    init {
        var available = false
        var operator: String? = null
        try {
            val json = JSONObject(responseData ?: "")
            available = json.optBoolean("available", false)
            operator = json.optStringOrNull("operator")
        } catch (ignore: Exception) {
        }
        isAvailable = available
        operatorCode = operator
    }
}
