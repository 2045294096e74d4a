package com.cyteto.mobile.sdk.android.connection

import android.content.Context
import com.cyteto.mobile.sdk.android.NetworkManager
import com.cyteto.mobile.sdk.android.callback.CellularCallback
import com.cyteto.mobile.sdk.android.request.API_TYPE
import com.cyteto.mobile.sdk.android.request.AuthRequest

/**
 * Follows one redirect hop: a GET of the request's endpoint as it is (no parameters added),
 * answered like the first request. With [useHeldNetwork] the hop goes over the cellular network
 * NetworkManager holds, when it holds one, so the whole chain stays on the same route.
 */
internal class DefaultConnection<T>(
    private val useHeldNetwork: Boolean,
    private val context: Context,
    private val request: AuthRequest,
    private val callback: CellularCallback<T>
) {
    fun execute() {
        val network = if (useHeldNetwork) NetworkManager.getInstance(context).network else null
        HttpExchange(context, request, callback).run(endpointUrl(), network, false)
    }

    /** The endpoint without the parameters toUri adds for AUTH/COVERAGE requests. */
    private fun endpointUrl(): String {
        val type = request.apiType
        request.apiType = API_TYPE.OTHER
        try {
            return request.toUri(context).toString()
        } finally {
            request.apiType = type
        }
    }
}
