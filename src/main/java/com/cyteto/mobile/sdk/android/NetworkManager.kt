package com.cyteto.mobile.sdk.android

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import com.cyteto.mobile.sdk.android.callback.IPNetworkCallback
import com.cyteto.mobile.sdk.android.exception.CellularException
import com.cyteto.mobile.sdk.android.utils.IPLogs
import com.cyteto.mobile.sdk.android.utils.LogUtils

/**
 * Obtains the cellular network from ConnectivityManager while Wi-Fi is the default route, so the
 * verification requests can be sent over it (the operator sees the SIM's data session).
 * One per process: the network it holds is shared until [unregister] releases it.
 */
class NetworkManager private constructor(context: Context) {

    companion object {
        private val holder = SingletonHolder<NetworkManager, Context> { NetworkManager(it) }

        /** One instance per process; each call hands it the caller's (application) context. */
        fun getInstance(context: Context): NetworkManager =
            holder.getInstance(context).also { it.context = context.applicationContext ?: context }
    }

    private var context: Context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /** The cellular network currently held, if any. */
    @Volatile
    var network: Network? = null
        private set

    private fun connectivity(): ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * Hands [callback] the cellular network: the one already held, or a newly requested one.
     * Fails with SDK code 1000 when the system has none to give within
     * IPConfiguration.CELLULAR_REQUEST_TIMEOUT ms, and with 1001 when the request is refused.
     */
    @SuppressLint("MissingPermission")
    fun connect(callback: IPNetworkCallback) {
        network?.let {
            callback.onSuccess(it)
            return
        }
        val cm = connectivity()
        if (cm == null) {
            callback.onError(failure(1000, "No connectivity service."))
            return
        }
        // a previous request that never answered is replaced
        unregister()

        var answered = false
        lateinit var cb: ConnectivityManager.NetworkCallback
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()
        val timeout = Runnable {
            synchronized(this) {
                if (answered) return@Runnable
                answered = true
            }
            // releases only this request, not a newer one that replaced it
            if (networkCallback === cb) unregister()
            callback.onError(failure(1000, "Your cellular network is not active or not available."))
        }
        cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(available: Network) {
                synchronized(this@NetworkManager) {
                    network = available
                    NetworkDns.getInstance().setNetwork(available)
                    if (answered) return
                    answered = true
                }
                mainHandler.removeCallbacks(timeout)
                IPLogs.getInstance().append(LogUtils.getCurrentDate() + " - cellular network available\n")
                callback.onSuccess(available)
            }

            override fun onLost(lost: Network) {
                synchronized(this@NetworkManager) {
                    if (network == lost) {
                        network = null
                        NetworkDns.getInstance().setNetwork(null)
                    }
                }
            }

            override fun onUnavailable() {
                synchronized(this@NetworkManager) {
                    if (answered) return
                    answered = true
                }
                mainHandler.removeCallbacks(timeout)
                unregister()
                callback.onError(failure(1000, "Your cellular network is not active or not available."))
            }
        }
        try {
            networkCallback = cb
            cm.requestNetwork(request, cb)
            mainHandler.postDelayed(timeout, IPConfiguration.getInstance().CELLULAR_REQUEST_TIMEOUT)
        } catch (e: Exception) {
            // e.g. SecurityException without CHANGE_NETWORK_STATE
            networkCallback = null
            callback.onError(failure(1001, e))
        }
    }

    /**
     * Releases the cellular network request. Returns false when nothing was registered.
     */
    fun unregister(): Boolean {
        val cb: ConnectivityManager.NetworkCallback
        synchronized(this) {
            cb = networkCallback ?: return false
            networkCallback = null
            network = null
            NetworkDns.getInstance().setNetwork(null)
        }
        return try {
            connectivity()?.unregisterNetworkCallback(cb)
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun failure(code: Int, message: String): CellularException =
        failure(code, android.accounts.NetworkErrorException(message))

    private fun failure(code: Int, e: Exception): CellularException {
        val error = CellularException(e)
        error.sdkErrorCode = code
        return error
    }
}
