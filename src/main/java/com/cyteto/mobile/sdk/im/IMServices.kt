/*
 * Exposes static entry points that check whether the mobile network supports number verification
 * and that run the verification itself, each through a new InternalService. Before a call starts,
 * two gates from IPConfiguration apply: a RequestLimiter keyed by "coverage" or "auth", and an
 * in-flight flag for each kind of request. A call rejected by either gate returns without ever
 * invoking the caller's callback. Each wrapping callback clears its flag and forwards only results
 * that arrive while the flag is still set, and it reports errors through SubmitErrorService after
 * forwarding them.
 */
package com.cyteto.mobile.sdk.im

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.CHANGE_NETWORK_STATE
import android.Manifest.permission.INTERNET
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission

import com.cyteto.mobile.sdk.android.IPConfiguration
import com.cyteto.mobile.sdk.android.InternalService
import com.cyteto.mobile.sdk.android.NetworkManager
import com.cyteto.mobile.sdk.android.RequestLimiter
import com.cyteto.mobile.sdk.android.SubmitErrorService
import com.cyteto.mobile.sdk.android.callback.CellularCallback
import com.cyteto.mobile.sdk.android.callback.CyteToCallback
import com.cyteto.mobile.sdk.android.exception.CellularException
import com.cyteto.mobile.sdk.android.request.AuthRequest
import com.cyteto.mobile.sdk.android.response.AuthResponse
import com.cyteto.mobile.sdk.android.response.CoverageResponse

@SuppressLint("StaticFieldLeak")
class IMServices {

    companion object Factory {

        /**
         * Theme and locale are read when startAuthentication begins, so changing them affects the
         * next authentication, not one already running.
         */
        var locale: IMLocale? = null
        var theme: IMTheme? = null

        private var requestLimiter = RequestLimiter(1,5000)

        init {
            // Kotlin runs the property initializer above before this block, so the limiter is then
            // replaced with the limits set in IPConfiguration.
            requestLimiter = RequestLimiter(IPConfiguration.getInstance().MAX_REQUEST_NUMBER,IPConfiguration.getInstance().MAX_REQUEST_TIME.toLong())
        }

        /**
         * Shared in-flight flags: each is set when a request starts and cleared by its first
         * result or by a cancel. While a flag is set and enableSingleRequest is on, a new request
         * of the same kind is ignored.
         */
        var authRequesting = false
        var coverageRequesting = false

        /**
         * Checks if the current mobile network supports authentication.
         *
         * @param context an instance of Context
         * @param callback an instance of CellularCallback
         */
        @RequiresPermission(allOf = [ACCESS_NETWORK_STATE, CHANGE_NETWORK_STATE])
        fun startCheckCoverage(context: Context, callback: CellularCallback<CoverageResponse>) {
            // Rejected calls return silently, so the caller's callback is never invoked for them.
            if (IPConfiguration.getInstance().enableLimitRequest && !requestLimiter.canMakeRequest("coverage")) {
                return
            }
            if(IPConfiguration.getInstance().enableSingleRequest && coverageRequesting){
                return
            }
            // The flag is set before the service starts, so a second call made meanwhile already
            // sees this request as in flight.
            coverageRequesting = true
            val service = InternalService<CoverageResponse>(context)
            service.checkCoverage(object : CellularCallback<CoverageResponse> {
                override fun onSuccess(response: CoverageResponse) {
                    // A result that arrives after the flag was cleared, for example by onIMCancel,
                    // is discarded.
                    if(!coverageRequesting){
                        return
                    }
                    // The flag is cleared before the caller runs, so the caller may start a new
                    // check from inside its callback.
                    coverageRequesting = false
                    callback.onSuccess(response)
                }

                override fun onError(error: CellularException) {
                    if(!coverageRequesting){
                        return
                    }
                    coverageRequesting = false
                    callback.onError(error)
                    // The report is sent after the caller has been told of the error. Its code
                    // field joins sdkErrorCode and error_code with a bar: sdkErrorCode 3 with a
                    // null error_code gives "3|".
                    val submitErrorService = SubmitErrorService()
                    submitErrorService.sendErrorReport(
                        context,
                        IPConfiguration.getInstance().COVERAGE_API_STR,
                        error.getErrorMessage(),
                        error.sdkErrorCode.toString() + "|" + (error.error_code ?: "")
                    )
                }

                // For coverage checks, cancelling only clears the flag and does not notify the
                // caller.
                override fun onIMCancel() {
                    coverageRequesting = false
                }
            })
        }

        /**
         * Checks if the current mobile network supports authentication.
         *
         * @param callback an instance of CellularCallback
         * @param context an instance of Context
         * @param phoneNumber a phone number need to check coverage
         */
        @RequiresPermission(allOf = [ACCESS_NETWORK_STATE, CHANGE_NETWORK_STATE])
        fun startCheckCoverage(phoneNumber: String, context: Context, callback: CellularCallback<CoverageResponse>) {
            // Uses the same gating and flag handling as the overload above; the phone number is
            // also passed to the service and added to the error report.
            if (IPConfiguration.getInstance().enableLimitRequest && !requestLimiter.canMakeRequest("coverage")) {
                return
            }

            if(IPConfiguration.getInstance().enableSingleRequest && coverageRequesting){
                return
            }
            coverageRequesting = true
            val service = InternalService<CoverageResponse>(context)
            service.checkCoverage(phoneNumber,object : CellularCallback<CoverageResponse> {
                override fun onSuccess(response: CoverageResponse) {
                    if(!coverageRequesting){
                        return
                    }
                    coverageRequesting = false
                    callback.onSuccess(response)
                }

                override fun onError(error: CellularException) {
                    if(!coverageRequesting){
                        return
                    }
                    coverageRequesting = false
                    callback.onError(error)
                    val submitErrorService = SubmitErrorService()
                    submitErrorService.sendErrorReport(
                        context,
                        IPConfiguration.getInstance().COVERAGE_API_STR,
                        error.getErrorMessage(),
                        error.sdkErrorCode.toString() + "|" + (error.error_code ?: ""),
                        phoneNumber
                    )
                }

                override fun onIMCancel() {
                    coverageRequesting = false
                }
            })
        }

        /**
         * Generate a state value
         * @return a state string
         */
        fun generateState() : String {
            return IPConfiguration.getInstance().generateState()
        }
        /**
         * Performs number verifying via cellular connection.
         *
         * @param activity an Activity instance
         * @param authRequest an instance of [AuthRequest].
         * @param callback an instance of CyteToCallback
         */
        @RequiresPermission(allOf = [INTERNET, ACCESS_NETWORK_STATE, CHANGE_NETWORK_STATE])
        fun startAuthentication(activity: Activity, authRequest: AuthRequest, callback: CyteToCallback) {
            // Uses the key "auth" and its own flag, separate from coverage, so an authentication
            // is not blocked by a coverage check in flight.
            if (IPConfiguration.getInstance().enableLimitRequest && !requestLimiter.canMakeRequest("auth")) {
                return
            }
            if(IPConfiguration.getInstance().enableSingleRequest && authRequesting){
                return
            }
            authRequesting = true
            val service = InternalService<AuthResponse>(activity)

            // The shared theme and locale are handed to this service at start, and either may be
            // null.
            service.setImTheme(theme)
            service.setImLocale(locale)

            service.performAuthentication(activity, authRequest, object : CellularCallback<AuthResponse> {
                override fun onSuccess(response: AuthResponse) {
                    if(!authRequesting){
                        return
                    }
                    authRequesting = false
                    callback.onSuccess(response)
                }
                override fun onError(error: CellularException) {
                    if(!authRequesting){
                        return
                    }
                    authRequesting = false
                    // The error is converted to the type CyteToCallback expects.
                    callback.onError(error.toIPError())
                    val submitErrorService = SubmitErrorService()
                    // The login_hint query parameter goes into the report; it is null when
                    // queryParameters is null.
                    submitErrorService.sendErrorReport(
                        activity,
                        IPConfiguration.getInstance().AUTH_API_STR,
                        error.getErrorMessage(),
                        error.sdkErrorCode.toString() + "|" + (error.error_code ?: ""),
                        authRequest.queryParameters?.get("login_hint")
                    )
                }
                override fun onIMCancel() {
                    // Unlike the coverage calls, cancel is forwarded to the caller. The flag is
                    // cleared first, and a NoClassDefFoundError thrown while calling onIMCancel is
                    // caught and ignored.
                    try {
                        authRequesting = false
                        callback.onIMCancel()
                    }catch (_:NoClassDefFoundError){}
                }
            })
        }

        /**
         * Unregister current mobile network.
         * @param context an instance of Context
         * @return the result of unregistering the network
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun unregisterNetwork(context: Context): Boolean {
            // Returns the result of unregister on the NetworkManager instance obtained for this
            // context.
            return NetworkManager.getInstance(context).unregister()
        }
    }
}
