package com.cyteto.mobile.sdk.android.request

/**
 * What a request asks for. AUTH carries the OAuth parameters; AUTH and COVERAGE carry client_id
 * and the SIM codes; OTHER is sent as given. A redirect keeps the type of the request it came
 * from, so its final response is read the same way.
 */
enum class API_TYPE {
    AUTH,
    COVERAGE,
    OTHER
}
