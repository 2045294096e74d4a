package com.cyteto.mobile.sdk.android.response

import com.cyteto.mobile.sdk.android.request.API_TYPE

/**
 * A 3xx answer whose Location is not the redirect URI: the hop still to follow, and the type of
 * the request it belongs to.
 */
class RedirectResponse(
    val url: String,
    val apiType: API_TYPE
)
