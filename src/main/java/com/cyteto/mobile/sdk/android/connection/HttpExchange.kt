/*
 * Sends one GET asynchronously and turns its answer into the callback result. run builds the
 * OkHttp request from the AuthRequest's headers and, for AUTH/COVERAGE, the active SIM's mcc/mnc.
 * It then builds a new client for this exchange, with the request's timeouts, redirect following
 * as asked, and, when a network is given, that network's sockets and the process-wide NetworkDns
 * as resolver. OkHttp delivers the response on its own thread to handle, which classifies it by
 * status and Location. Only succeed and fail reach the callback; both post to the main looper.
 */
package com.cyteto.mobile.sdk.android.connection

import android.content.Context
import android.net.Network
import android.os.Handler
import android.os.Looper
import com.cyteto.mobile.sdk.android.NetworkDns
import com.cyteto.mobile.sdk.android.callback.CellularCallback
import com.cyteto.mobile.sdk.android.exception.CellularException
import com.cyteto.mobile.sdk.android.model.ResponseBody
import com.cyteto.mobile.sdk.android.request.API_TYPE
import com.cyteto.mobile.sdk.android.request.AuthRequest
import com.cyteto.mobile.sdk.android.response.AuthResponse
import com.cyteto.mobile.sdk.android.response.CoverageResponse
import com.cyteto.mobile.sdk.android.response.RedirectResponse
import com.cyteto.mobile.sdk.android.utils.DeviceUtils
import com.cyteto.mobile.sdk.android.utils.IPLogs
import com.cyteto.mobile.sdk.android.utils.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * One GET of a verification request with OkHttp, optionally bound to a given (cellular) network:
 * its sockets are made by the network's socket factory and names resolved through it.
 * The answer reaches the callback on the main thread as:
 *  - a 3xx whose Location starts with the request's redirect URI: AuthResponse(status, location)
 *  - any other 3xx: RedirectResponse(location, apiType), the hop still to follow
 *  - a 2xx: CoverageResponse(status, body) for COVERAGE requests, AuthResponse(status, body) else
 *  - 4xx/5xx: CellularException, SDK code 1006, with the HTTP status and the body's
 *    "error"/"error_description" when it is JSON
 *  - no answer (I/O error, timeout): CellularException, SDK code 1001.
 */
internal class HttpExchange<T>(
    private val context: Context,
    private val request: AuthRequest,
    private val callback: CellularCallback<T>
) {
    /**
     * Results are posted through this handler so the CellularCallback runs on the main thread, not
     * on OkHttp's dispatcher thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun run(url: String, network: Network?, followRedirects: Boolean) {
        IPLogs.getInstance().append(LogUtils.getCurrentDate() + " - request " + request.apiType +
                (if (network != null) " (cellular)" else "") + " " + url + "\n")
        // Request.Builder.url throws IllegalArgumentException for a URL OkHttp cannot parse; that
        // is reported like a request that got no answer (1001), still posted to the main thread.
        val httpRequest = try {
            buildRequest(url)
        } catch (e: IllegalArgumentException) {
            fail(CellularException(e).apply { sdkErrorCode = 1001 })
            return
        }
        client(network, followRedirects).newCall(httpRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                IPLogs.getInstance().append(LogUtils.getCurrentDate() + " - failed " + e + "\n")
                fail(CellularException(e).apply { sdkErrorCode = 1001 })
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after handle returns, even when handle throws.
                response.use { handle(it) }
            }
        })
    }

    /**
     * With followRedirects false OkHttp hands a 3xx back unfollowed, so handle can tell a
     * redirect-URI answer from a hop that must be made on the same network.
     */
    private fun client(network: Network?, followRedirects: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(request.readTimeout, TimeUnit.MILLISECONDS)
            .followRedirects(followRedirects)
            .followSslRedirects(followRedirects)
        if (network != null) {
            // NetworkDns is one shared instance that NetworkManager also sets; it is pointed at
            // this network before this client resolves names through it.
            NetworkDns.getInstance().setNetwork(network)
            builder.socketFactory(network.socketFactory).dns(NetworkDns.getInstance())
        } else {
            builder.dns(Dns.SYSTEM)
        }
        return builder.build()
    }

    private fun buildRequest(url: String): Request {
        val builder = Request.Builder().url(url).get()
        // header() replaces any earlier value, so mcc/mnc added below override caller headers of
        // the same name.
        request.headers?.forEach { (k, v) -> builder.header(k, v) }
        // OTHER requests, such as the redirect hops DefaultConnection makes, go without SIM codes.
        if (request.enableCarrierHeaders && request.apiType != API_TYPE.OTHER) {
            val sim = DeviceUtils.getInstance(context).activeSimOperator()
            // Both codes must be present; an operator numeric shorter than 5 characters leaves
            // both empty, so neither header is sent.
            if (sim.MCC.isNotEmpty() && sim.MNC.isNotEmpty()) {
                builder.header("mcc", sim.MCC)
                builder.header("mnc", sim.MNC)
            }
        }
        return builder.build()
    }

    private fun handle(response: Response) {
        val status = response.code
        // The whole body is read into memory before the response is closed. A failed read is
        // reported as 1001, carrying the status already received.
        val body = try {
            response.body?.string()
        } catch (e: IOException) {
            fail(CellularException(e).apply { sdkErrorCode = 1001; httpCode = status })
            return
        }
        IPLogs.getInstance().append(LogUtils.getCurrentDate() + " - response " + status + "\n")
        val headers = ResponseBody(body, response.headers.toMultimap()).convertHeader()
        val location = response.header("Location")

        // A 3xx without a Location skips both success branches and is reported as error 1006.
        if (status in 300..399 && !location.isNullOrEmpty()) {
            // relative locations are resolved against the URL asked; custom schemes stay as given
            val target = response.request.url.resolve(location)?.toString() ?: location
            val redirectUri = request.mRedirectUri?.toString()
            if (!redirectUri.isNullOrEmpty() && target.startsWith(redirectUri)) {
                succeed(AuthResponse(status, target, headers))
            } else {
                succeed(RedirectResponse(target, request.apiType))
            }
            return
        }
        if (status in 200..299) {
            if (request.apiType == API_TYPE.COVERAGE) {
                succeed(CoverageResponse(status, body))
            } else {
                succeed(AuthResponse(status, body, headers))
            }
            return
        }
        val error = CellularException()
        error.httpCode = status
        error.sdkErrorCode = 1006
        try {
            // An empty or non-JSON body throws here and leaves error_code and error_description
            // null.
            val json = JSONObject(body ?: "")
            if (json.has("error")) error.error_code = json.optString("error")
            if (json.has("error_description")) error.error_description = json.optString("error_description")
        } catch (ignore: Exception) {
        }
        // Fallback text, e.g. "HTTP 503 Service Unavailable", or just "HTTP 503" when the reason
        // phrase is empty.
        if (error.error_description == null) {
            error.error_description = "HTTP $status" + (response.message.takeIf { it.isNotEmpty() }?.let { " $it" } ?: "")
        }
        fail(error)
    }

    @Suppress("UNCHECKED_CAST")
    private fun succeed(result: Any) {
        // T is erased, so the cast is not checked here; the callback's T has to accept
        // AuthResponse, RedirectResponse and CoverageResponse.
        mainHandler.post { callback.onSuccess(result as T) }
    }

    private fun fail(error: CellularException) {
        mainHandler.post { callback.onError(error) }
    }
}
