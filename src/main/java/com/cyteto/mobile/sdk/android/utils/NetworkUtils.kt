package com.cyteto.mobile.sdk.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import java.net.Inet4Address
import java.net.InetAddress

/**
 * State of the device's data connections, as the SDK needs it to choose a route.
 */
object NetworkUtils {

    /**
     * Mobile data is on: the data setting is enabled, or a cellular network is connected.
     */
    @SuppressLint("MissingPermission")
    fun isMobileDataEnabled(context: Context): Boolean {
        if (hasConnected(context, NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE)) {
            return true
        }
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            tm?.isDataEnabled == true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Wi-Fi is on and connected, so that it would carry requests by default.
     */
    fun isWifiEnabled(context: Context): Boolean =
        hasConnected(context, NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI)

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    private fun hasConnected(context: Context, transport: Int, legacyType: Int): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        try {
            for (network in cm.allNetworks) {
                val info = cm.getNetworkInfo(network)
                if (info != null && !info.isConnected) continue
                val caps = cm.getNetworkCapabilities(network)
                if (caps != null && caps.hasTransport(transport)) return true
                if (info != null && info.type == legacyType) return true
            }
            val active = cm.activeNetworkInfo
            return active != null && active.isConnected && active.type == legacyType
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Whether the given network (or the active one when null) has only private IPv4 addresses
     * (RFC 1918 or carrier-grade NAT 100.64/10), which means the server sees the operator's NAT
     * address and not the device's. The finding goes to IPLogs.
     */
    @SuppressLint("MissingPermission")
    fun checkPrivateIP(context: Context, network: Network?): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
            val target = network ?: cm.activeNetwork ?: return false
            val addresses = cm.getLinkProperties(target)?.linkAddresses?.map { it.address }
                ?.filterIsInstance<Inet4Address>().orEmpty()
            val private = addresses.isNotEmpty() && addresses.all { isPrivate(it) }
            val logs = IPLogs.getInstance()
            synchronized(logs) {
                logs.LOG += (LogUtils.getCurrentDate() + " - private ip " + private + " " +
                        addresses.joinToString(",") { it.hostAddress ?: "" } + "\n")
            }
            private
        } catch (e: Exception) {
            false
        }
    }

    private fun isPrivate(address: InetAddress): Boolean {
        val b = address.address
        if (b.size != 4) return false
        val first = b[0].toInt() and 0xff
        val second = b[1].toInt() and 0xff
        return address.isSiteLocalAddress || (first == 100 && second in 64..127)
    }
}
