/*
 * Scope value constants: the standard openid scope plus four scopes prefixed with ip:.
 */
package com.cyteto.mobile.sdk.android.request

object AuthScope {
    const val OPENID: String = "openid"
    const val IP_MOBILE_ID: String = "ip:mobile_id"
    const val IP_PHONE: String = "ip:phone"
    const val IP_PROFILE: String = "ip:profile"
    const val IP_PHONE_VERIFY: String = "ip:phone_verify"
}
