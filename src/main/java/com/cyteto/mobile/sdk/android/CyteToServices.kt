/*
 * Exposes static entry points that start an authentication or a coverage check through
 * InternalService and pass the result to a callback from the caller, each in a deprecated and a
 * current callback style. Every entry first passes two optional gates read from IPConfiguration: a
 * rate limiter keyed by "auth" or "coverage", and a single-request check on a shared in-flight
 * flag. A call that a gate rejects returns without invoking any callback. The flag is set before
 * the service starts and is cleared by the first of onSuccess, onError or onIMCancel; a result
 * that arrives while the flag is already false is dropped. Failures are also sent to
 * SubmitErrorService with the SDK code and the server code.
 */
package com.cyteto.mobile.sdk.android

import android.app.Activity
import android.content.Context

import com.cyteto.mobile.sdk.android.callback.CellularCallback
import com.cyteto.mobile.sdk.android.callback.IPAuthCallback
import com.cyteto.mobile.sdk.android.callback.IPCoverageCallback
import com.cyteto.mobile.sdk.android.callback.CyteToCallback
import com.cyteto.mobile.sdk.android.exception.CellularException
import com.cyteto.mobile.sdk.android.exception.CyteToError
import com.cyteto.mobile.sdk.android.request.AuthRequest
import com.cyteto.mobile.sdk.android.response.AuthResponse
import com.cyteto.mobile.sdk.android.response.CoverageResponse
import com.cyteto.mobile.sdk.android.response.IPAuthResponse
import com.cyteto.mobile.sdk.android.utils.IPLogs
import com.cyteto.mobile.sdk.im.IMLocale
import com.cyteto.mobile.sdk.im.IMTheme

/**
 * Has no instance members; callers use the companion methods directly.
 */
class CyteToServices {
    /**
     * All state lives in this companion, so the flags, limiter, theme and locale are shared by
     * every caller in the process.
     */
    companion object Factory {
        val TAG = CyteToServices::class.java.simpleName
        /**
         * True while an authentication started here has not yet reported success, error or cancel.
         * Both auth variants read and write it, and their callbacks use it to drop results that
         * arrive after it was cleared.
         */
        var authRequesting = false
        /**
         * Plays the same role as authRequesting for the four coverage variants, so an auth request
         * and a coverage request never block each other.
         */
        var coverageRequesting = false
        /**
         * The (1, 2000) instance built here is replaced in init with limits from IPConfiguration,
         * so only the configured values take effect.
         */
        private var requestLimiter = RequestLimiter(1, 2000)
        /**
         * Passed to the service only by the auth variants; coverage checks use neither theme nor
         * locale, and null is handed on as is.
         */
        var theme: IMTheme? = null
        var locale: IMLocale? = null
        init {
            requestLimiter = RequestLimiter(
                IPConfiguration.getInstance().MAX_REQUEST_NUMBER,
                IPConfiguration.getInstance().MAX_REQUEST_TIME
            )
        }

        @Deprecated(message = "startAuthentication with CyteToCallback is deprecated. Change to use IPAuthCallback", replaceWith = ReplaceWith("startAuthentication(activity: Activity, authRequest AuthRequest, callback: IPAuthCallback)"), level = DeprecationLevel.WARNING)
        fun startAuthentication(
            activity: Activity,
            authRequest: AuthRequest,
            callback: CyteToCallback
        ) {
            // Both gates only log and return, so the caller's callback is not invoked and the
            // caller gets no signal that the request was skipped.
            if (IPConfiguration.getInstance().enableLimitRequest) {
                if (!requestLimiter.canMakeRequest("auth")) {
                    IPLogs.getInstance().append("AuthRequest : limit request. ignored")
                    return
                }
            }
            if (IPConfiguration.getInstance().enableSingleRequest) {
                if (authRequesting) {
                    IPLogs.getInstance().append("AuthRequest : already requesting. ignored")
                    return
                }
            }
            // The flag is raised even when single-request mode is off, because the callbacks below
            // drop any result that arrives while it is false.
            authRequesting = true

            // A new InternalService is created for each request, bound to the activity passed in.
            val service = InternalService<AuthResponse>(activity)
            service.setImTheme(theme)
            service.setImLocale(locale)
            service.performAuthentication(
                activity,
                authRequest, object : CellularCallback<AuthResponse> {
                    // This deprecated path hands the raw AuthResponse to the caller, whether or
                    // not it carries a code.
                    override fun onSuccess(response: AuthResponse) {
                        if (!authRequesting) {
                            return
                        }
                        // Cleared before the caller's callback, so that callback can start a new
                        // authentication without being rejected as already requesting.
                        authRequesting = false
                        callback.onSuccess(response)
                    }

                    override fun onError(error: CellularException) {
                        if (!authRequesting) {
                            return
                        }
                        authRequesting = false
                        // The caller is notified before the error report, and the try block
                        // swallows any exception from reporting, so a failing report never affects
                        // the notification.
                        callback.onError(error.toIPError())
                        try {
                            // Falls back to an empty string when queryParameters is null or has no
                            // login_hint key.
                            val loginHint = authRequest.queryParameters?.get("login_hint") ?: ""
                            // The code field joins the SDK code and the server code with a pipe;
                            // for example, sdkErrorCode 5 with a null error_code gives "5|".
                            SubmitErrorService().sendErrorReport(
                                activity,
                                IPConfiguration.getInstance().AUTH_API_STR,
                                error.getErrorMessage(),
                                "${error.sdkErrorCode}|${error.error_code ?: ""}",
                                loginHint
                            )
                        } catch (ignore: Exception) {}
                    }
                    // A cancel only clears the flag; neither onSuccess nor onError of the caller
                    // runs.
                    override fun onIMCancel() {
                        authRequesting = false
                    }
                })
        }

        /**
         * Current-style authentication: it uses the same gates and flag handling as the deprecated
         * variant, but it splits the response into success or error itself.
         */
        fun startAuthentication(
            activity: Activity,
            authRequest: AuthRequest,
            callback: IPAuthCallback
        ) {
            if (IPConfiguration.getInstance().enableLimitRequest) {
                if (!requestLimiter.canMakeRequest("auth")) {
                    IPLogs.getInstance().append("AuthRequest : limit request. ignored")
                    return
                }
            }
            if (IPConfiguration.getInstance().enableSingleRequest) {
                if (authRequesting) {
                    IPLogs.getInstance().append("AuthRequest : already requesting. ignored")
                    return
                }
            }
            authRequesting = true

            val service = InternalService<AuthResponse>(activity)
            service.setImTheme(theme)
            service.setImLocale(locale)
            service.performAuthentication(
                activity,
                authRequest, object : CellularCallback<AuthResponse> {
                    override fun onSuccess(response: AuthResponse) {
                        if (!authRequesting) {
                            return
                        }
                        authRequesting = false
                        // A present code counts as success and is wrapped with state and
                        // responseData in IPAuthResponse; otherwise the response is turned into a
                        // CyteToError and goes to onError.
                        if (response.code != null) {
                            val authCode = response.code!!
                            val callbackData = IPAuthResponse(authCode, response.state, response.responseData)
                            callback.onSuccess(callbackData)
                        } else {
                            val error = CyteToError()
                            // Both parts are interpolated as they are, so a null errorDesc shows
                            // up as the text "null", for example "null - {...}".
                            error.error_description = "${response.errorDesc} - ${response.responseData}"
                            error.error_code = response.errorCode
                            callback.onError(error)
                        }

                    }

                    // Handles errors the same way as the deprecated variant, except that the
                    // caller receives the CellularException converted by toIPError.
                    override fun onError(error: CellularException) {
                        if (!authRequesting) {
                            return
                        }
                        authRequesting = false
                        callback.onError(error.toIPError())
                        try {
                            val loginHint = authRequest.queryParameters?.get("login_hint") ?: ""
                            SubmitErrorService().sendErrorReport(
                                activity,
                                IPConfiguration.getInstance().AUTH_API_STR,
                                error.getErrorMessage(),
                                "${error.sdkErrorCode}|${error.error_code ?: ""}",
                                loginHint
                            )
                        } catch (ignore: Exception) {}

                    }
                    override fun onIMCancel() {
                        authRequesting = false
                    }
                })
        }

        @Deprecated(message = "startCheckCoverage with CellularCallback<CoverageResponse> is deprecated. Change to use IPCoverageCallback", replaceWith = ReplaceWith("startCheckCoverage(context: Context, callback: IPCoverageCallback)"), level = DeprecationLevel.WARNING)
        fun startCheckCoverage(context: Context, callback: CellularCallback<CoverageResponse>) {
            if (IPConfiguration.getInstance().enableLimitRequest) {
                if (!requestLimiter.canMakeRequest("coverage")) {
                    IPLogs.getInstance().append("CoverageRequest : limit request. ignored")
                    return
                }
            }
            if (IPConfiguration.getInstance().enableSingleRequest) {
                if (coverageRequesting) {
                    IPLogs.getInstance().append("CoverageRequest : already requesting. ignored")
                    return
                }
            }
            coverageRequesting = true
            val service = InternalService<CoverageResponse>(context)
            service.checkCoverage(object: CellularCallback<CoverageResponse> {
                override fun onSuccess(response: CoverageResponse) {
                    if (!coverageRequesting) {
                        return
                    }
                    // Unlike the auth variants, the caller runs before the flag is cleared, so
                    // with single-request mode on, a coverage check started from inside this
                    // callback is ignored.
                    callback.onSuccess(response)
                    coverageRequesting = false
                }

                override fun onError(error: CellularException) {
                    if (!coverageRequesting) {
                        return
                    }
                    callback.onError(error)
                    coverageRequesting = false
                    try {
                        SubmitErrorService().sendErrorReport(
                            context,
                            IPConfiguration.getInstance().COVERAGE_API_STR,
                            error.getErrorMessage(),
                            "${error.sdkErrorCode}|${error.error_code ?: ""}"
                        )
                    } catch (ignore: Exception) {}
                }
                // Clears coverageRequesting so later coverage checks can start.
                override fun onIMCancel() {
                    coverageRequesting = false
                }
            })

        }
        /**
         * Current-style counterpart of the check above: errors reach the caller only after
         * conversion through toIPError.
         */
        fun startCheckCoverage(context: Context, callback: IPCoverageCallback) {
            if (IPConfiguration.getInstance().enableLimitRequest) {
                if (!requestLimiter.canMakeRequest("coverage")) {
                    IPLogs.getInstance().append("CoverageRequest : limit request. ignored")
                    return
                }
            }
            if (IPConfiguration.getInstance().enableSingleRequest) {
                if (coverageRequesting) {
                    IPLogs.getInstance().append("CoverageRequest : already requesting. ignored")
                    return
                }
            }
            coverageRequesting = true
            val service = InternalService<CoverageResponse>(context)
            service.checkCoverage(object: CellularCallback<CoverageResponse> {
                override fun onSuccess(response: CoverageResponse) {
                    if (!coverageRequesting) {
                        return
                    }
                    callback.onSuccess(response)
                    coverageRequesting = false
                }

                override fun onError(error: CellularException) {
                    if (!coverageRequesting) {
                        return
                    }
                    callback.onError(error.toIPError())
                    coverageRequesting = false
                    SubmitErrorService().sendErrorReport(
                        context,
                        IPConfiguration.getInstance().COVERAGE_API_STR,
                        error.getErrorMessage(),
                        "${error.sdkErrorCode}|${error.error_code ?: ""}"
                    )
                }
                // Checks the flag first, although clearing a flag that is already false would have
                // the same effect.
                override fun onIMCancel() {
                    if (!coverageRequesting) {
                        return
                    }
                    coverageRequesting = false
                }
            })

        }

        @Deprecated(message = "startCheckCoverage with CellularCallback<CoverageResponse> is deprecated. Change to use IPCoverageCallback", replaceWith = ReplaceWith("startCheckCoverage(phoneNumber: String, context: Context, callback: IPCoverageCallback)"), level = DeprecationLevel.WARNING)
        fun startCheckCoverage(phoneNumber: String, context: Context, callback: CellularCallback<CoverageResponse>) {
            if (IPConfiguration.getInstance().enableLimitRequest) {
                if (!requestLimiter.canMakeRequest("coverage")) {
                    return
                }
            }
            if (IPConfiguration.getInstance().enableSingleRequest) {
                if (coverageRequesting) {
                    return
                }
            }
            coverageRequesting = true
            val service = InternalService<CoverageResponse>(context)
            service.checkCoverage(phoneNumber, object: CellularCallback<CoverageResponse> {
                override fun onSuccess(response: CoverageResponse) {
                    if (!coverageRequesting) {
                        return
                    }
                    callback.onSuccess(response)
                    coverageRequesting = false
                }

                override fun onError(error: CellularException) {
                    if (!coverageRequesting) {
                        return
                    }
                    callback.onError(error)
                    coverageRequesting = false
                    try {
                        // The phone number fills the loginHint slot of the report, which the auth
                        // variants fill from login_hint.
                        SubmitErrorService().sendErrorReport(
                            context,
                            IPConfiguration.getInstance().COVERAGE_API_STR,
                            error.getErrorMessage(),
                            "${error.sdkErrorCode}|${error.error_code ?: ""}",
                            loginHint = phoneNumber
                        )
                    } catch (ignore: Exception) {}

                }
                override fun onIMCancel() {
                    coverageRequesting = false
                }
            })

        }

        /**
         * Current-style phone-number check: it passes the number to InternalService and reports
         * failures with that number as loginHint.
         */
        fun startCheckCoverage(phoneNumber: String, context: Context, callback: IPCoverageCallback) {
            if (IPConfiguration.getInstance().enableLimitRequest) {
                if (!requestLimiter.canMakeRequest("coverage")) {
                    IPLogs.getInstance().append("CoverageRequest : limit request. ignored")
                    return
                }
            }
            if (IPConfiguration.getInstance().enableSingleRequest) {
                if (coverageRequesting) {
                    IPLogs.getInstance().append("CoverageRequest : already requesting. ignored")
                    return
                }
            }
            coverageRequesting = true
            val service = InternalService<CoverageResponse>(context)
            service.checkCoverage(phoneNumber, object: CellularCallback<CoverageResponse> {
                override fun onSuccess(response: CoverageResponse) {
                    if (!coverageRequesting) {
                        return
                    }
                    callback.onSuccess(response)
                    coverageRequesting = false
                }

                override fun onError(error: CellularException) {
                    if (!coverageRequesting) {
                        return
                    }
                    // Here the flag is cleared before the caller's onError, so a retry from inside
                    // onError passes the single-request gate, whereas onSuccess still clears the
                    // flag only after the caller returns.
                    coverageRequesting = false
                    callback.onError(error.toIPError())
                    try {
                        SubmitErrorService().sendErrorReport(
                            context,
                            IPConfiguration.getInstance().COVERAGE_API_STR,
                            error.getErrorMessage(),
                            "${error.sdkErrorCode}|${error.error_code ?: ""}",
                            loginHint = phoneNumber
                        )
                    } catch (ignore: Exception) {}
                }
                override fun onIMCancel() {
                    coverageRequesting = false
                }
            })

        }

        /**
         * Generate new OAuth 2.0 'state' parameter for security
         * @return newly new OAuth 2.0 'state' parameter
         */
        fun generateState(): String {
            // Delegates entirely to IPConfiguration. The current auth callback hands
            // response.state back inside IPAuthResponse, so a caller can compare it with the value
            // produced here.
            return IPConfiguration.getInstance().generateState()
        }

        /**
         * Unregister network callback
         */
        fun unregisterNetwork(context: Context) : Boolean {
            // Returns whatever unregister reports for the NetworkManager tied to this context. The
            // request flags here are left unchanged, so a request in flight keeps its flag until
            // one of its callbacks arrives.
            return NetworkManager.getInstance(context).unregister()
        }
    }
}
