/*
 * Runs the SDK's authorization and coverage-check requests: each entry point resets its per-call
 * state, validates the shared IPConfiguration, builds an AuthRequest and passes it to
 * performRequest or performIMRequest, which choose a route from the Wi-Fi and mobile-data state
 * before connect opens a CellularConnection. Every response and error comes back through the
 * private mCallback. It follows redirects, unwraps IM results and may retry an authorization once
 * over the IM flow before forwarding to the caller's CellularCallback. The caller's callback, the
 * IM flags and the retry request live in fields, so one instance tracks one operation at a time
 * and a new call replaces the previous call's state.
 */
package com.cyteto.mobile.sdk.android

import android.accounts.NetworkErrorException
import android.app.Activity
import android.content.Context
import android.net.Network
import android.net.Uri
import com.cyteto.mobile.sdk.android.callback.CellularCallback
import com.cyteto.mobile.sdk.android.callback.IPNetworkCallback
import com.cyteto.mobile.sdk.android.connection.CellularConnection
import com.cyteto.mobile.sdk.android.connection.DefaultConnection
import com.cyteto.mobile.sdk.android.exception.CellularException
import com.cyteto.mobile.sdk.android.request.API_TYPE
import com.cyteto.mobile.sdk.android.request.AuthRequest
import com.cyteto.mobile.sdk.android.response.AuthResponse
import com.cyteto.mobile.sdk.android.response.CoverageResponse
import com.cyteto.mobile.sdk.android.response.RedirectResponse
import com.cyteto.mobile.sdk.android.utils.IPLogs
import com.cyteto.mobile.sdk.android.utils.LogLevel
import com.cyteto.mobile.sdk.android.utils.LogUtils
import com.cyteto.mobile.sdk.android.utils.NetworkUtils
import com.cyteto.mobile.sdk.android.utils.error
import com.cyteto.mobile.sdk.im.IMLocale
import com.cyteto.mobile.sdk.im.IMService
import com.cyteto.mobile.sdk.im.IMTheme
import com.cyteto.mobile.sdk.im.VerifyCompleteListener

/**
 * Methods that read context or networkProcess need the Context constructor, because the
 * no-argument constructor leaves both lateinit fields unset and reading them throws.
 */
class InternalService<T> {
    /**
     * The caller's callback for the operation in progress; every entry point replaces it, and
     * mCallback forwards final results and errors to it.
     */
    private var cellularCallback: CellularCallback<T>? = null
    /**
     * Singleton used by performRequest to obtain a specific Network when Wi-Fi and mobile data are
     * both on.
     */
    private lateinit var networkProcess: NetworkManager

    private lateinit var context: Context
    /**
     * Set only by performAuth; handleIMResponse needs it to start IM verification and clear the IM
     * session.
     */
    private lateinit var activity: Activity
    private var imLocale: IMLocale? = null
    private var imTheme: IMTheme? = null

    /**
     * When true, the registered network is released on every error reaching mCallback and on a
     * coverage response that reports no availability.
     */
    private var autoRemoveNetwork = false
    /**
     * Guards the IM fallback so that mCallback.onError retries at most once per authentication.
     */
    private var triedIMFlow: Boolean = false
    /**
     * True when the current authorization request carries a "channel" query parameter. It lets
     * performRequest fall back to Wi-Fi when mobile data is off, and lets onError retry over IM.
     */
    private var supportIMFlow: Boolean = false
    /**
     * Request kept for the IM retry in mCallback.onError; it is null during coverage checks and
     * until performAuth finishes building.
     */
    private var mAuthRequest: AuthRequest? = null

    constructor(ctx: Context) {
        this.context = ctx

        networkProcess = NetworkManager.getInstance(context)
    }

    constructor()

    internal fun performAuthentication(activity: Activity, customRequest: AuthRequest?, callback: CellularCallback<T>) {
        performAuth(activity, customRequest, callback)
    }

    /**
     * Checks run in a fixed order and stop at the first failure: authorization URL (1009),
     * client_id (1003), redirect URI (1004), scope (1005), login_hint (1008), then the IM priority
     * list (2005). Each failure goes through handleException, and no request is sent.
     */
    private fun performAuth(activity: Activity, customRequest: AuthRequest?, callback: CellularCallback<T>) {
        this.activity = activity
        cellularCallback = callback
        supportIMFlow = false
        mAuthRequest = null
        triedIMFlow = false


        // With customUrls false, the URL is re-parsed from the configuration string on every call.
        // With customUrls true, whatever AUTHORIZATION_URL already holds is used, so the null
        // check below catches one that was never set.
        if(!IPConfiguration.getInstance().customUrls)
            IPConfiguration.getInstance().AUTHORIZATION_URL = Uri.parse(IPConfiguration.getInstance().authorizationUrl)

        if (IPConfiguration.getInstance().AUTHORIZATION_URL == null) {
            val e = NullPointerException("The Auth endpoint is null. Please review your initialization function.")
            handleException(e, 1009)
            return
        }


        if (IPConfiguration.getInstance().CLIENT_ID.isEmpty()) {
            val e = NullPointerException("The client_id parameter is empty. Please review your initialization function to ensure that the client_id is properly set.")
            handleException(e, 1003)
            return
        }

        if (IPConfiguration.getInstance().REDIRECT_URI == null
            || IPConfiguration.getInstance().REDIRECT_URI.toString().isEmpty()
        ) {
            val e = NullPointerException("The redirect_uri parameter is empty. Please review your initialization function to ensure that the client_id is properly set.")
            handleException(e, 1004)
            return
        }
        // The builder starts from configuration values; caller-supplied fields are layered on top
        // of them before validation.
        AuthRequest.Builder(IPConfiguration.getInstance().AUTHORIZATION_URL)
            .setApiType(API_TYPE.AUTH)
            .setConnectTimeout(IPConfiguration.getInstance().AUTH_CONNECT_TIMEOUT)
            .setReadTimeout(IPConfiguration.getInstance().AUTH_READ_TIMEOUT)
            .apply {
                IPConfiguration.getInstance().REDIRECT_URI?.let { setRedirectUri(it) }
            }
            .setClientId(IPConfiguration.getInstance().CLIENT_ID)
            .setResponseType("code").apply builder@{
                // copy the caller's scope, state, headers and query parameters into the builder
                customRequest?.apply {
                    // A non-null scope from the caller replaces the builder's, and a state is
                    // copied only if non-empty. Headers and query parameters are merged, so a
                    // caller key overwrites the same key already in the builder.
                    if(mScope != null){
                        this@builder.mScope = mScope
                    }
                    if(!mState.isNullOrEmpty()){
                        this@builder.mState = mState
                    }
                    if(!headers.isNullOrEmpty()){
                        if(this@builder.headers == null)
                            this@builder.headers = HashMap()
                        this@builder.headers!!.putAll(headers!!)
                    }
                    if(!queryParameters.isNullOrEmpty()){
                        if(this@builder.queryParams == null)
                            this@builder.queryParams = HashMap()

                        this@builder.queryParams!!.putAll(queryParameters!!)
                    }
                }
            }
            .apply {
                // Because apply is inline, this return exits performAuth itself, so nothing is
                // built or sent. The scope rule is skipped entirely when customUrls is true.
                if (mScope.isNullOrEmpty() && !IPConfiguration.getInstance().customUrls) {
                    val e = NullPointerException("The scope parameter cannot be empty.")
                    handleException(e, 1005)
                    return
                }
                // The scope "openid" matches only exactly, while the other two match as
                // substrings, for example "ip:profile email". In this chain login_hint can only
                // come from the caller's query parameters.
                if (mScope == "openid" || mScope?.contains("ip:phone_verify") == true || mScope?.contains("ip:profile") == true) {
                    val loginHint = queryParams?.get("login_hint")
                    if (loginHint.isNullOrEmpty()) {
                        val e = NullPointerException("The login_hint parameter cannot be empty when the scope is set to 'ip:phone_verify'.")
                        handleException(e, 1008)
                        return
                    }
                }
            }.build().apply {
                // Only a non-null configuration value overrides the request's own carrier-header
                // setting.
                IPConfiguration.getInstance().enableCarrierHeaders?.let {
                    this.enableCarrierHeaders = it
                }

                // Auto mode joins the priority list with spaces, for example ["a", "b"] becomes "a
                // b". The put below replaces any channel the caller supplied.
                if(IPConfiguration.getInstance().IM_AUTO_MODE){
                    if(IPConfiguration.getInstance().IM_PRIORITY_APP_LIST.isEmpty()){
                        val e = NullPointerException("IM_PRIORITY_APP_LIST cannot be empty. Please review your initialization function to ensure that the IM_PRIORITY_APP_LIST is properly set.")
                        handleException(e, 2005)
                        return
                    }
                    if (this.queryParameters == null)
                        this.queryParameters = HashMap()

                    this.queryParameters?.put(
                        "channel",
                        IPConfiguration.getInstance().IM_PRIORITY_APP_LIST.joinToString(" "))

                    IPLogs.getInstance().append(LogUtils.getCurrentDate() + " - channel list"+ IPConfiguration.getInstance().IM_PRIORITY_APP_LIST.size +"\n")
                    IPLogs.getInstance().append(LogUtils.getCurrentDate() + " - set channel "+ IPConfiguration.getInstance().IM_PRIORITY_APP_LIST.joinToString(" ") +"\n")
                }


                // The presence of a channel alone decides whether IM is allowed, both as the first
                // route and as the fallback after a failure.
                val hasChannel = this.queryParameters?.get("channel") != null

                supportIMFlow = hasChannel
                // Stored before any request starts, so an error from the first attempt can reach
                // mCallback.onError with the request available for retry.
                mAuthRequest = this


                // a channel list without "ip" goes straight to the IM flow
                if(hasChannel && this.queryParameters!!["channel"]?.contains("ip") == false){
                    IPLogs.getInstance().append(LogUtils.getCurrentDate() + " - get channel "+ this.queryParameters!!["channel"].toString() + " "+ this.queryParameters?.size+"\n")
                    // The contains check is a substring test on the whole joined string: "a ip"
                    // takes performRequest, while "a b" goes to IM at once.
                    performIMRequest(this)
                }else{
                    // No channel, or a channel naming ip, tries the cellular route first; if a
                    // channel exists, a failure there can still fall back to IM.
                    performRequest(this)
                }
            }
    }

    /**
     * Coverage check for a given number. Order: coverage URL (1007), client_id (1003), phone
     * (1002). No IM state is kept, so errors never trigger the IM retry.
     */
    fun checkCoverage(phoneNumber: String, callback: CellularCallback<T>) {
        cellularCallback = callback
        supportIMFlow = false
        mAuthRequest = null

        if(!IPConfiguration.getInstance().customUrls)
            IPConfiguration.getInstance().COVERAGE_URL = Uri.parse(IPConfiguration.getInstance().checkCoverageUrl)

        if (IPConfiguration.getInstance().COVERAGE_URL == null) {
            val e = NullPointerException("The Coverage endpoint is null. Please review your initialization function.")
            handleException(e, 1007)
            return
        }

        if (IPConfiguration.getInstance().CLIENT_ID.isEmpty()) {
            val e = NullPointerException(
                "The client_id parameter is empty. Please review your initialization function to ensure that the client_id is properly set."
            )
            handleException(e, 1003)
            return
        }

        // Only the exact empty string is rejected; a blank number such as " " is sent as it is.
        if (phoneNumber == "") {
            val e = Exception("The phoneNumber parameter cannot be empty.")
            handleException(e, 1002)
            return
        }


        AuthRequest.Builder(IPConfiguration.getInstance().COVERAGE_URL)
            .setApiType(API_TYPE.COVERAGE)
            .setConnectTimeout(IPConfiguration.getInstance().COVERAGE_CONNECT_TIMEOUT)
            .setReadTimeout(IPConfiguration.getInstance().COVERAGE_READ_TIMEOUT)
            .apply {
                IPConfiguration.getInstance().REDIRECT_URI?.let { setRedirectUri(it) }
            }
            .setClientId(IPConfiguration.getInstance().CLIENT_ID)
            .addQueryParam("phone", phoneNumber).build().apply {
                IPConfiguration.getInstance().enableCarrierHeaders?.let {
                    this.enableCarrierHeaders = it
                }

                performRequest(this)
            }
    }

    /**
     * Takes effect on later errors and coverage results, including those of an operation already
     * running.
     */
    fun setAutoRemoveNetwork(removeNetwork: Boolean) {
        this.autoRemoveNetwork = removeNetwork
    }

    internal fun setImLocale(imLocale: IMLocale?) {
        this.imLocale = imLocale
    }

    internal fun setImTheme(imTheme: IMTheme?) {
        this.imTheme = imTheme
    }

    /**
     * Same request as the phone-number overload but without a phone parameter. client_id is
     * checked before the URL, so when both are missing the error is 1003, not 1007.
     */
    internal fun checkCoverage(callback: CellularCallback<T>) {
        cellularCallback = callback
        supportIMFlow = false
        mAuthRequest = null

        if(!IPConfiguration.getInstance().customUrls)
            IPConfiguration.getInstance().COVERAGE_URL = Uri.parse(IPConfiguration.getInstance().checkCoverageUrl)

        if (IPConfiguration.getInstance().CLIENT_ID.isEmpty()) {
            val e = NullPointerException(
                "The client_id parameter is empty. Please review your initialization function to ensure that the client_id is properly set."
            )
            handleException(e, 1003)
            return
        }

        if (IPConfiguration.getInstance().COVERAGE_URL != null) {
            AuthRequest.Builder(IPConfiguration.getInstance().COVERAGE_URL)
                .setApiType(API_TYPE.COVERAGE)
                .setConnectTimeout(IPConfiguration.getInstance().COVERAGE_CONNECT_TIMEOUT)
                .setReadTimeout(IPConfiguration.getInstance().COVERAGE_READ_TIMEOUT)
                .apply {
                    IPConfiguration.getInstance().REDIRECT_URI?.let { setRedirectUri(it) }
                }
                .setClientId(IPConfiguration.getInstance().CLIENT_ID).build().apply {
                    IPConfiguration.getInstance().enableCarrierHeaders?.let {
                        this.enableCarrierHeaders = it
                    }

                    performRequest(this)
                }
        } else {
            val e = NullPointerException("The Coverage endpoint is null. Please review your initialization function.")
            handleException(e, 1007)
        }
    }

    /**
     * Reads live configuration values, so the result reflects whichever URLs the last call parsed.
     * Unknown names yield the string "invalid name" rather than null.
     */
    fun getConfiguration(name: String): String? {
        when (name) {
            "client_id" -> {
                return IPConfiguration.getInstance().CLIENT_ID
            }
            "authorization_url" -> {
                // toString on a null Uri gives the text "null", while redirect_uri below uses a
                // safe call and can return a real null.
                return IPConfiguration.getInstance().AUTHORIZATION_URL.toString()
            }
            "coverage_url" -> {
                return IPConfiguration.getInstance().COVERAGE_URL.toString()
            }
            "redirect_uri" -> {
                return IPConfiguration.getInstance().REDIRECT_URI?.toString()
            }
            else -> {
                return "invalid name"
            }
        }
    }

    /**
     * A null network leaves routing to the system default; a non-null one is the network returned
     * by networkProcess. The URL is rendered from the request with the context before the
     * connection opens.
     */
    private fun connect(cellularRequest: AuthRequest, network: Network?, callback: CellularCallback<T>) {
        val connection = CellularConnection(cellularRequest, callback, network, context)
        val url = cellularRequest.toUri(context).toString()
        connection.makeConnection(url, false)
    }

    /**
     * Errors are routed through mCallback rather than straight to the caller, so they get the same
     * network release and possible IM retry as connection errors.
     */
    private fun callbackFailed(exception: CellularException) {
        this.mCallback.onError(exception)
    }

    /**
     * Does nothing when no caller callback is set, so validation failures are then silent.
     */
    private fun handleException(e: Exception, code: Int) {
        if (cellularCallback != null) {
            val cytetoError = CellularException()
            cytetoError.sdkErrorCode = code
            cytetoError.exception = e
            callbackFailed(cytetoError)
        }
    }

    /**
     * Reported as 2003 when neither mobile data nor Wi-Fi is enabled on the IM route.
     */
    private fun handleNoNetworkError() {
        LogUtils.error("No Internet connection")

        val cytetoError = CellularException()
        cytetoError.sdkErrorCode = 2003
        cytetoError.exception = NetworkErrorException("Your internet network is not active or not available.")

        this.mCallback.onError(cytetoError)
    }

    /**
     * Reported as 1000 when mobile data is off and Wi-Fi cannot be used, either because it is off
     * or because the request has no IM channel.
     */
    private fun handleUnAvailableCase() {
        LogUtils.error("onUnavailable: Your cellular network is not active or not available")
        val e = CellularException()
        e.sdkErrorCode = 1000
        e.exception = NetworkErrorException("Your cellular network is not active or not available.")
        callbackFailed(e)
    }


    /**
     * Single funnel for every connection result. It decides whether to follow up, translate or
     * forward before the caller sees anything.
     */
    private val mCallback = object : CellularCallback<T> {
        override fun onSuccess(response: T) {
            when (response) {
                is RedirectResponse -> {
                    val url = response.url
                    val uri = Uri.parse(url)
                    val cellularRequest = AuthRequest.Builder(uri)
                        .setApiType(response.apiType)
                        .apply {
                            IPConfiguration.getInstance().REDIRECT_URI?.let { setRedirectUri(it) }
                        }.build()
                    // Passing this object as the callback sends the follow-up response back into
                    // onSuccess, so a chain of redirects is followed until a non-redirect response
                    // arrives. The new request keeps the API type of the response.
                    DefaultConnection(true, context, cellularRequest, this).execute()
                }
                is CoverageResponse -> {
                    // A coverage response of false releases the network only when
                    // autoRemoveNetwork is set; the response still reaches the caller either way.
                    if (!response.isAvailable && autoRemoveNetwork) {
                        unregisterNetwork(context)
                    }

                    cellularCallback?.onSuccess(response)
                }
                is AuthResponse ->{

                    // An IM response needs its imInfo to start verification; without it the caller
                    // gets error 2001 carrying the HTTP status.
                    if (response.isIM && response.imInfo != null){
                        handleIMResponse(response, cellularCallback!!)
                    }else if(response.isIM && response.imInfo == null){
                        val sdkExecption = CellularException()
                        sdkExecption.error_description = "The IM header is null. Please ensure that the necessary information is properly set before proceeding."
                        sdkExecption.httpCode = response.statusCode
                        sdkExecption.sdkErrorCode = 2001
                        sdkExecption.exception = NullPointerException()

                        cellularCallback?.onError(sdkExecption)
                        return
                    }else{
                        cellularCallback?.onSuccess(response)
                    }
                }
                else -> cellularCallback?.onSuccess(response)
            }
        }

        // Runs the optional network release first, so the IM retry below starts after any
        // unregistering.
        override fun onError(error: CellularException) {
            if (autoRemoveNetwork) {
                unregisterNetwork(context)
            }

            // fall back to the IM flow once before reporting the error
            if (supportIMFlow && !triedIMFlow && mAuthRequest != null) {
                // The flag is set before the retry starts, so an error from the IM attempt reaches
                // the caller instead of starting a third request; it is cleared when a new
                // authentication starts.
                triedIMFlow = true
                performIMRequest(mAuthRequest!!)
            } else {
                cellularCallback?.onError(error)
            }
        }

        override fun onIMCancel() {
            cellularCallback?.onIMCancel()
        }
    }

    /**
     * The listener reports to the callback it is given, which is the caller's. Verification
     * failures therefore skip mCallback's network release and IM retry.
     */
    private fun handleIMResponse(response: AuthResponse, callback: CellularCallback<T>) {
        IMService.Factory.startVerification(activity, imTheme, imLocale, response.imInfo!!, object :
            VerifyCompleteListener {
            override fun onSuccess(sessionId: String, responseData: String?) {
                IMService.Factory.clearIMSession(activity.applicationContext)
                // A successful verification is reported as status 200, with the returned data as
                // the body, or "" when none came back.
                val authResponse = AuthResponse(200, responseData ?: "", null)
                callback.onSuccess(authResponse as T)
            }

            override fun onFail(errorMessage: String) {
                IMService.Factory.clearIMSession(activity.applicationContext)
                val sdkExecption = CellularException()
                sdkExecption.error_description = errorMessage
                sdkExecption.sdkErrorCode = 2002
                sdkExecption.exception = NullPointerException()
                callback.onError(sdkExecption)
            }

            override fun onCancel() {
                callback.onIMCancel()
            }

        })
    }

    companion object {
        /**
         * Releases the network held by the NetworkManager singleton for this context and returns
         * its result.
         */
        fun unregisterNetwork(context: Context): Boolean {
            return NetworkManager.getInstance(context).unregister()
        }
    }

    /**
     * The IM route does not keep SIM info and uses the default network. It needs at least one of
     * mobile data or Wi-Fi enabled.
     */
    private fun performIMRequest(authRequest: AuthRequest) {
        authRequest.setKeepSimInfo(false)
        LogUtils.addLevel(LogLevel.ERROR)
        if (!NetworkUtils.isMobileDataEnabled(context)) {
            if (!NetworkUtils.isWifiEnabled(context)) {
                handleNoNetworkError()
                return
            }
        }
        connect(authRequest, null, this.mCallback)
    }

    /**
     * Route selection: mobile data off uses IM over Wi-Fi only if the request has a channel, else
     * error 1000. Mobile data on with Wi-Fi off uses the default network. Both on requests a
     * specific network from networkProcess first.
     */
    private fun performRequest(authRequest: AuthRequest) {

        authRequest.setKeepSimInfo(true)

        LogUtils.addLevel(LogLevel.ERROR)

        if (!NetworkUtils.isMobileDataEnabled(context)) {
            if ((NetworkUtils.isWifiEnabled(context) && supportIMFlow)) {
                performIMRequest(authRequest)
            } else {
                handleUnAvailableCase()
                return
            }
        } else if (!NetworkUtils.isWifiEnabled(context)) {
            // Only mobile data is on here, so the default network used by connect is the cellular
            // one.
            NetworkUtils.checkPrivateIP(context, null)
            connect(authRequest, null, this.mCallback)
        } else {
            // both Wi-Fi and mobile data are on: request a cellular network first
            IPLogs.getInstance().append(LogUtils.getCurrentDate() + " - process network \n")
            // The connection starts only in the callback, after networkProcess hands back a
            // Network.
            networkProcess.connect(object : IPNetworkCallback {
                override fun onSuccess(network: Network) {
                    connect(authRequest, network, mCallback)
                }

                override fun onError(error: CellularException) {
                    // Going through mCallback lets a failure to get a network still trigger the IM
                    // fallback for requests that carry a channel.
                    mCallback.onError(error)

                    if (autoRemoveNetwork) {
                        unregisterNetwork(context)
                    }
                }

            })
        }
    }
}
