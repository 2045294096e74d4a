/*
 * Adds identifying headers to every outgoing OkHttp request before passing it on down the chain.
 * Each call copies the request, adds six fixed headers for the client id, SDK version and device,
 * and then, when the configuration flag allows it, adds carrier headers read from the shared
 * DeviceUtils instance. For a dual-SIM device, the value in mActiveSIMOperator decides which SIM
 * is reported as carrying the data session.
 */
package com.cyteto.mobile.sdk.android.interceptor

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.cyteto.mobile.sdk.android.IPConfiguration
import com.cyteto.mobile.sdk.android.model.SIMOperator
import com.cyteto.mobile.sdk.android.utils.DeviceUtils
import com.cyteto.mobile.sdk.android.utils.NetworkUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

internal class SdkLogInterceptor(ctx: Context) : Interceptor {
    private var deviceInfo: DeviceUtils = DeviceUtils.getInstance(ctx)
    private val context = ctx

    @SuppressLint("MissingPermission")
    @Throws(IOException::class)


    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val request = original.newBuilder()
        // The client id is read from the IPConfiguration singleton on every request, so a change
        // made after construction shows up on later requests.
        request.addHeader("IP-client-id", IPConfiguration.getInstance().CLIENT_ID)
        request.addHeader("ip-sdk-version", "2.1.5")
        request.addHeader("device-type", "android")

        request.addHeader("device-name", Build.MANUFACTURER + " - " + Build.MODEL)
        request.addHeader("os-version", Build.VERSION.RELEASE)
        request.addHeader("os-sdk", Build.VERSION.SDK_INT.toString())

        // When this flag is off, only the six fixed headers above are sent.
        if (IPConfiguration.getInstance().errorReportEnableCarrierHeaders) {
            val SIM_1: SIMOperator = deviceInfo.infoSIM1
            val isDualSIM: Boolean = deviceInfo.isDualSim
            request.addHeader("mcc-1", SIM_1.mcc)
            request.addHeader("mnc-1", SIM_1.mnc)
            request.addHeader("mnc-1-state", SIM_1.simState.toString())
            request.addHeader("mnc-1-signal-strength", SIM_1.simSignalStrength.toString())
            request.addHeader("mnc-1-error-msg", SIM_1.errorMessage)
            request.addHeader("dual-sim-phone", if (isDualSIM) "yes" else "no")
            request.addHeader("wifi", if (!NetworkUtils.isWifiEnabled(context)) "no" else "yes")
            if (isDualSIM) {
                val SIM_2: SIMOperator = deviceInfo.infoSIM2

                // The second SIM's mcc and mnc are sent only when its mnc differs from SIM 1's or
                // its state is READY, so a non-ready SIM with the same mnc gets no mcc-2 or mnc-2
                // header.
                if (SIM_2.mnc != SIM_1.mnc || SIM_2.simState == TelephonyManager.SIM_STATE_READY) {
                    request.addHeader("mcc-2", SIM_2.mcc)
                    request.addHeader("mnc-2", SIM_2.mnc)
                }

                request.addHeader("mnc-2-state", SIM_2.simState.toString())
                request.addHeader(
                    "mnc-2-signal-strength",
                    SIM_2.simSignalStrength.toString()
                )
                request.addHeader("mnc-2-error-msg", SIM_2.errorMessage)


                // The value in mActiveSIMOperator is used first, and activeSimOperator() is called
                // only when that value is null.
                val activeMCC =
                    deviceInfo.mActiveSIMOperator?.mcc ?: deviceInfo.activeSimOperator().mcc
                val activeMNC =
                    deviceInfo.mActiveSIMOperator?.mnc ?: deviceInfo.activeSimOperator().mnc

                // This stays -1 when mActiveSIMOperator is null or its subID matches neither SIM,
                // because the fallback operator is not checked here.
                var activeSIM = -1
                if (deviceInfo.mActiveSIMOperator?.let { it.subID == deviceInfo.infoSIM1.subID } == true) {
                    activeSIM = 1
                } else if (deviceInfo.mActiveSIMOperator?.let { it.subID == deviceInfo.infoSIM2.subID } == true) {
                    activeSIM = 2
                }
                // mobile data on
                if(NetworkUtils.isMobileDataEnabled(context)) {
                    request.addHeader("active-data-session-sim", activeSIM.toString())
                    request.addHeader("active-mnc", activeMNC)
                }
                else{
                    // The value is mcc and mnc joined with no separator, for example "310" and
                    // "260" give "310260".
                    request.addHeader("last-active-data-session-sim", activeMCC +activeMNC)

                }
            } else {
                // With a single SIM, SIM 1 is reported as active whether or not mobile data is on.
                request.addHeader(
                    "active-data-session-sim",
                    "1"
                )
                request.addHeader("active-mnc", SIM_1.mnc)
            }
        }

        return chain.proceed(request.build())
    }


}
