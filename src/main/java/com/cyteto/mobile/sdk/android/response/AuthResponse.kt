package com.cyteto.mobile.sdk.android.response

import android.net.Uri
import com.cyteto.mobile.sdk.im.data.IMInfo
import com.cyteto.mobile.sdk.im.data.IMSessionInfo
import okhttp3.Headers
import org.json.JSONObject

/**
 * The outcome of an authorization request.
 *
 * [responseData] is either the URL the server redirected to (the redirect URI with
 * `code`/`state` or `error`/`error_description` in its query) or the JSON body of a 2xx answer
 * (`{"code","state"}`, `{"error","error_description"}`, or an IM session, see [isIM]). The
 * fields below are read from whichever it is.
 */
class AuthResponse(
    val statusCode: Int,
    val responseData: String?,
    val headers: Headers?
) {
    /** The authorization code; null when the server refused or answered otherwise. */
    var code: String? = null
        private set
    var state: String? = null
        private set
    var errorCode: String? = null
        private set
    var errorDesc: String? = null
        private set

    /** True when the server answered with an IM (instant-messaging) verification session. */
    var isIM: Boolean = false
        private set

    /** The IM session to run; null when an IM answer lacks its session id or channels. */
    internal var imInfo: IMSessionInfo? = null
        private set

    init {
        val data = responseData?.trim().orEmpty()
        if (data.startsWith("{")) {
            parseJson(data)
        } else if (data.isNotEmpty()) {
            parseUrl(data)
        }
    }

    private fun parseUrl(url: String) {
        try {
            val uri = Uri.parse(url)
            if (!uri.isHierarchical) return
            code = uri.getQueryParameter("code")?.takeIf { it.isNotEmpty() }
            state = uri.getQueryParameter("state")
            errorCode = uri.getQueryParameter("error")
            errorDesc = uri.getQueryParameter("error_description")
        } catch (ignore: Exception) {
        }
    }

    private fun parseJson(body: String) {
        val json = try {
            JSONObject(body)
        } catch (e: Exception) {
            errorCode = "invalid_response"
            errorDesc = "The response body is not valid JSON."
            return
        }
        code = json.optStringOrNull("code")
        state = json.optStringOrNull("state")
        errorCode = json.optStringOrNull("error")
        errorDesc = json.optStringOrNull("error_description")
        isIM = json.optBoolean("im", false)
        if (isIM) {
            imInfo = parseIMSession(json)
        }
    }

    private fun parseIMSession(json: JSONObject): IMSessionInfo? {
        val sessionId = json.optStringOrNull("session_id") ?: return null
        val channels = json.optJSONArray("channels") ?: return null
        val apps = ArrayList<IMInfo>()
        for (i in 0 until channels.length()) {
            val item = channels.optJSONObject(i) ?: continue
            val brand = item.optStringOrNull("brand") ?: continue
            apps.add(
                IMInfo(
                    brand,
                    item.optString("package_name", ""),
                    item.optStringOrNull("package_name2"),
                    item.optString("message", ""),
                    false
                )
            )
        }
        if (apps.isEmpty()) return null
        return IMSessionInfo(sessionId, apps)
    }
}

internal fun JSONObject.optStringOrNull(name: String): String? =
    if (has(name) && !isNull(name)) optString(name) else null
