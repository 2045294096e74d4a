package com.cyteto.mobile.sdk.im.data

/**
 * An IM verification session offered by the server instead of a cellular check: its id and the
 * messaging apps the user can verify through.
 */
internal class IMSessionInfo(
    val sessionId: String,
    val apps: List<IMInfo>
)
