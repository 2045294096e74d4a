package com.cyteto.mobile.sdk.android

import android.net.Uri
import java.security.SecureRandom

/**
 * Process-wide SDK settings. The integration sets the client id, redirect URI and environment
 * (or its own endpoints with customUrls = true); every request reads them from here.
 */
class IPConfiguration private constructor() {

    companion object {
        /** The system property that points the SDK at another server (scheme + host + port). */
        const val SERVER_PROPERTY = "cyteto.server"

        @JvmField
        val instance = IPConfiguration()

        @JvmStatic
        fun getInstance(): IPConfiguration = instance

        private const val STATE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        private val random = SecureRandom()
    }

    /** Selects the server of [serverUrl] when no custom URLs are used. */
    var ENV: IPEnvironment = IPEnvironment.PRODUCTION

    /**
     * When false, AUTHORIZATION_URL and COVERAGE_URL are re-derived from the environment's server
     * before every request; when true the values set by the integration are used as given.
     */
    var customUrls: Boolean = false

    var CLIENT_ID: String = ""
    var REDIRECT_URI: Uri? = null
    var AUTHORIZATION_URL: Uri? = null
    var COVERAGE_URL: Uri? = null

    /** Used when the request names no scope. */
    var DEFAULT_SCOPE: String? = "openid ip:mobile_id"
    var CONSENT_ID_VALUE: String = "default"
    var automaticStateGenerationEnabled: Boolean = true
    /** The state sent with the last authorization request. */
    var currentState: String? = null

    /** Timeouts, in milliseconds. */
    var AUTH_CONNECT_TIMEOUT: Long = 10_000L
    var AUTH_READ_TIMEOUT: Long = 10_000L
    var COVERAGE_CONNECT_TIMEOUT: Long = 10_000L
    var COVERAGE_READ_TIMEOUT: Long = 10_000L
    /** How long to wait for the system to hand over a cellular network, in milliseconds. */
    var CELLULAR_REQUEST_TIMEOUT: Long = 10_000L

    /** Names of the APIs in error reports. */
    var AUTH_API_STR: String = "auth"
    var COVERAGE_API_STR: String = "coverage"

    /** At most MAX_REQUEST_NUMBER calls of one kind within MAX_REQUEST_TIME ms, when enabled. */
    var enableLimitRequest: Boolean = false
    var MAX_REQUEST_NUMBER: Int = 3
    var MAX_REQUEST_TIME: Long = 5_000L
    /** Ignore a call while another of the same kind is in flight. */
    var enableSingleRequest: Boolean = false

    /** When set, overrides every request's own carrier-header setting. */
    var enableCarrierHeaders: Boolean? = null
    /** Adds SIM/carrier headers to error reports. */
    var errorReportEnableCarrierHeaders: Boolean = true

    /** IM (instant-messaging) fallback: channels asked for automatically, in priority order. */
    var IM_AUTO_MODE: Boolean = false
    var IM_PRIORITY_APP_LIST: Array<String> = arrayOf()
    /** Dim and disable IM apps that are not installed. */
    var validateIMApps: Boolean = true
    /** Status polling of an IM session: interval (ms) and number of polls before giving up. */
    var IM_STATUS_INTERVAL: Long = 3_000L
    var IM_STATUS_MAX_POLLS: Int = 40

    /**
     * The server: the "cyteto.server" system property when set, otherwise the environment's.
     * Read on every use, so a change of the property applies to the next request.
     */
    val serverUrl: String
        get() {
            val override = System.getProperty(SERVER_PROPERTY)?.trim()?.trimEnd('/')
            return if (!override.isNullOrEmpty()) override else ENV.server
        }

    val authorizationUrl: String
        get() = "$serverUrl/v1/authorize"

    val checkCoverageUrl: String
        get() = "$serverUrl/v1/coverage"

    val errorReportUrl: String
        get() = "$serverUrl/v1/error-report"

    val imStatusUrl: String
        get() = "$serverUrl/v1/im/status"

    /** A fresh random OAuth 2.0 state value (32 alphanumeric characters). */
    fun generateState(): String {
        val sb = StringBuilder(32)
        repeat(32) { sb.append(STATE_CHARS[random.nextInt(STATE_CHARS.length)]) }
        return sb.toString()
    }
}
