package com.cyteto.mobile.sdk.android.connection

import android.content.Context
import android.net.Network
import com.cyteto.mobile.sdk.android.callback.CellularCallback
import com.cyteto.mobile.sdk.android.request.AuthRequest

/**
 * The first request of a verification, sent over [network] when one was obtained (the cellular
 * network while Wi-Fi is the default route), otherwise over the default route.
 */
internal class CellularConnection<T>(
    private val request: AuthRequest,
    private val callback: CellularCallback<T>,
    private val network: Network?,
    private val context: Context
) {
    /**
     * Sends the GET to [url] (the request's full URI). With [followRedirects] false every 3xx is
     * handed back (as AuthResponse when it goes to the redirect URI, else as RedirectResponse) so
     * each hop can be made on the same network.
     */
    fun makeConnection(url: String, followRedirects: Boolean) {
        HttpExchange(context, request, callback).run(url, network, followRedirects)
    }
}
