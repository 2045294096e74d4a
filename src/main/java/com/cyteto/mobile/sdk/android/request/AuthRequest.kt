/*
 * Builds the authorization URI for a request. The Builder collects an endpoint, client settings,
 * scope, state and optional query and header maps, and build() hands them to an AuthRequest.
 * toUri() then assembles the query string from those fields, global IPConfiguration values and the
 * active SIM operator. Which parameters appear depends on apiType: AUTH adds redirect, response
 * type, scope, consent and state, any type other than OTHER adds client_id and mcc/mnc, and caller
 * query parameters are appended last for every type. When automatic state generation is enabled,
 * toUri also stores the state it used in IPConfiguration.currentState.
 */
package com.cyteto.mobile.sdk.android.request

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.cyteto.mobile.sdk.android.IPConfiguration
import com.cyteto.mobile.sdk.android.utils.DeviceUtils

class AuthRequest() {
    private var mClientId: String = ""
    internal var apiType: API_TYPE = API_TYPE.OTHER
    private var appEndpoint: Uri? = null
    internal var queryParameters: HashMap<String, String>? = null
    internal var headers: HashMap<String, String>? = null
    internal var keepSimInfo: Boolean = true
    internal var enableCarrierHeaders: Boolean = true
    internal var readTimeout: Long = IPConfiguration.instance.AUTH_READ_TIMEOUT
    internal var connectTimeout: Long = IPConfiguration.instance.AUTH_CONNECT_TIMEOUT
    internal var mRedirectUri: Uri? = null
    private var mResponseType: String? = null
    internal var mState: String? = null
    internal var mScope: String? = null

    constructor(
        apiType: API_TYPE,
        endpoint: Uri?,
        queryParameters: HashMap<String, String>?,
        headers: HashMap<String, String>?,
        readTimeout: Long,
        connectTimeout: Long,
        mClientId: String,
        mRedirectUri: Uri?,
        mResponseType: String,
        mState: String?,
        mScope: String?
    ) : this() {
        this.apiType = apiType
        this.appEndpoint = endpoint
        this.queryParameters = queryParameters
        this.headers = headers
        this.readTimeout = readTimeout
        this.connectTimeout = connectTimeout
        this.mClientId = mClientId
        this.mRedirectUri = mRedirectUri
        this.mResponseType = mResponseType
        this.mState = mState
        this.mScope = mScope
    }

    fun setEnableCarrierHeaders(carrierHeaders: Boolean) {
        this.enableCarrierHeaders = carrierHeaders
    }

    fun setKeepSimInfo(keepSimInfo: Boolean) {
        this.keepSimInfo = keepSimInfo
    }

    fun toUri(context: Context): Uri {
        // A request built without an endpoint throws NullPointerException here.
        val builder = appEndpoint!!.buildUpon()
        if (apiType == API_TYPE.AUTH) {
            // If no redirect URI was set, the nullable toString() sends the literal text null as
            // the value.
            builder.appendQueryParameter("redirect_uri", mRedirectUri.toString())
                .appendQueryParameter("response_type", mResponseType)

            mScope?.let {
                builder.appendQueryParameter("scope", it)
            }

            // Consent defaults are only added when the caller did not supply them
            if (queryParameters == null || !queryParameters!!.containsKey("consent_id")) {
                builder.appendQueryParameter("consent_id", IPConfiguration.instance.CONSENT_ID_VALUE)
            }

            if (queryParameters == null || !queryParameters!!.containsKey("consent_timestamp")) {
                // This is Unix time in seconds, for example 1700000000123 ms becomes 1700000000.
                builder.appendQueryParameter("consent_timestamp", (System.currentTimeMillis() / 1000L).toString())
            }

            // An explicit mState wins over generateState(), and whichever value is sent is also
            // stored globally as currentState.
            if (IPConfiguration.instance.automaticStateGenerationEnabled) {
                val state = this.mState ?: IPConfiguration.instance.generateState()
                IPConfiguration.instance.currentState = state
                builder.appendQueryParameter("state", state)
            }

        }

        // mcc and mnc are added only when both codes are non-empty and keepSimInfo is true.
        if (apiType != API_TYPE.OTHER) {
            builder.appendQueryParameter("client_id", mClientId)
            val operator = DeviceUtils.getInstance(context).activeSimOperator()
            if (operator.MCC != "" && operator.MNC != "" && keepSimInfo) {
                builder.appendQueryParameter("mcc", operator.MCC)
                builder.appendQueryParameter("mnc", operator.MNC)
            }
        }

        // appendQueryParameter never replaces, so a key already added above, such as scope,
        // appears twice. For login_hint and phone, plus signs and spaces are stripped, so "+1 555
        // 0100" becomes "15550100".
        queryParameters?.forEach { (k, v) ->
            if (k == "login_hint" || k == "phone") {
                builder.appendQueryParameter(k, v.replace("+", "").removeWhitespaces())
            } else {

                builder.appendQueryParameter(k, v)
            }
        }
        val uri = builder.build()

        return uri
    }

    class Builder(private val endpoint: Uri? = null) {
        internal var queryParams: HashMap<String, String>? = null
        internal var headers: HashMap<String, String>? = null
        var readTimeout: Long = IPConfiguration.instance.AUTH_READ_TIMEOUT
        var connectTimeout: Long = IPConfiguration.instance.AUTH_CONNECT_TIMEOUT
        var apiType: API_TYPE = API_TYPE.OTHER
        private var mClientId: String = ""
        private var mRedirectUri: Uri? = null
        private var mResponseType: String = "code"
        internal var mState: String? = null
        /**
         * The scope starts from the configured default until setScope replaces it.
         */
        internal var mScope: String? = IPConfiguration.instance.DEFAULT_SCOPE

        /**
         * A null array gives an empty string, and otherwise the entries are joined with single
         * spaces.
         */
        private fun setScopes(scopes: Array<String>?): Builder {
            var scopes = scopes
            if (scopes == null) {
                scopes = arrayOf()
            }
            mScope = scopes.joinToString(" ")
            return this
        }

        /**
         * Unlike addQueryParam this returns Unit, so it cannot be chained. A repeated key
         * overwrites the earlier value.
         */
        fun addHeader(key: String, value: String) {
            if (headers == null) {
                headers = hashMapOf()
            }
            headers!![key] = value

        }

        /**
         * The map is created on first use, which lets toUri treat a null map as "no caller
         * overrides" for the consent defaults.
         */
        fun addQueryParam(key: String, value: String): Builder {
            if (queryParams == null) {
                queryParams = hashMapOf()
            }
            queryParams!![key] = value
            return this
        }

        fun build(): AuthRequest {
            // The maps are passed by reference, so params or headers added through this Builder
            // after build() also reach an existing request's map.
            return AuthRequest(apiType, endpoint, queryParams, headers, readTimeout, connectTimeout, mClientId, mRedirectUri, mResponseType, mState, mScope)
        }

        fun setApiType(apiType: API_TYPE): Builder {
            this.apiType = apiType
            return this
        }

        fun setReadTimeout(readTimeout: Long): Builder {
            this.readTimeout = readTimeout
            return this
        }

        fun setConnectTimeout(connectTimeout: Long): Builder {
            this.connectTimeout = connectTimeout
            return this
        }

        fun setClientId(clientId: String): Builder {
            mClientId = clientId
            return this
        }

        fun setRedirectUri(redirectUri: Uri): Builder {
            mRedirectUri = redirectUri
            return this
        }

        fun setResponseType(responseType: String): Builder {
            mResponseType = responseType
            return this
        }

        /**
         * A null or empty scope yields "", which is non-null, so toUri still sends an empty scope
         * parameter. Otherwise runs of spaces collapse, so "  openid   ip:phone " becomes "openid
         * ip:phone".
         */
        fun setScope(scope: String?): Builder {
            if (TextUtils.isEmpty(scope)) {
                mScope = ""
            } else {
                setScopes(scope!!.trim().split(Regex(" +")).toTypedArray())
            }
            return this
        }

        fun setState(state: String?): Builder {
            mState = state
            return this
        }

    }
}

/**
 * Only the space character is removed, not tabs or newlines.
 */
fun String.removeWhitespaces(): String {
    return this.replace(" ", "")
}
