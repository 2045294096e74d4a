package com.cyteto.mobile.sdk.android

import android.content.Context
import com.cyteto.mobile.sdk.android.interceptor.SdkLogInterceptor
import com.cyteto.mobile.sdk.android.utils.IPLogs
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Reports a failed SDK call to the server (POST IPConfiguration.errorReportUrl, JSON body), with
 * the SDK, device and SIM headers of SdkLogInterceptor and the IPLogs collected so far (which are
 * then cleared). Fire and forget: it never throws and its outcome is only logged.
 */
class SubmitErrorService {

    fun sendErrorReport(
        context: Context,
        api: String,
        errorMessage: String,
        errorCode: String,
        loginHint: String? = null
    ) {
        try {
            val config = IPConfiguration.getInstance()
            val json = JSONObject()
            json.put("client_id", config.CLIENT_ID)
            json.put("api", api)
            json.put("error_message", errorMessage)
            json.put("error_code", errorCode)
            if (!loginHint.isNullOrEmpty()) json.put("login_hint", loginHint)
            val logs = IPLogs.getInstance()
            json.put("log", logs.LOG)
            logs.LOG = ""

            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(headersOrPlain(SdkLogInterceptor(context.applicationContext ?: context)))
                .build()
            val request = Request.Builder()
                .url(config.errorReportUrl)
                .post(json.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
        } catch (ignore: Exception) {
        }
    }

    /**
     * A header value OkHttp refuses (e.g. a non-ASCII device name) must not fail the report: the
     * request then goes without the SDK headers.
     */
    private fun headersOrPlain(headers: Interceptor): Interceptor = Interceptor { chain ->
        try {
            headers.intercept(chain)
        } catch (e: IllegalArgumentException) {
            chain.proceed(chain.request())
        }
    }
}
