package com.cyteto.mobile.sdk.android.response

/**
 * A successful authorization as handed to IPAuthCallback: the code, the state sent back, and the
 * raw response (the redirect URL or the JSON body).
 */
class IPAuthResponse(
    val code: String,
    val state: String?,
    val responseData: String?
)
