package com.cyteto.mobile.sdk.im.listener

import com.cyteto.mobile.sdk.im.data.IMInfo

/**
 * A single-method callback for a tapped item, usable as a Kotlin lambda.
 */
internal fun interface OnIMItemClickListener {
    fun onItemClick(imInfo: IMInfo)
}
