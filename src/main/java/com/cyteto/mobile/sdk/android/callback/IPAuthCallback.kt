/*
 * Delivers an IPAuthResponse on success or a CyteToError on failure, with no cancel method.
 */
package com.cyteto.mobile.sdk.android.callback

import com.cyteto.mobile.sdk.android.exception.CyteToError
import com.cyteto.mobile.sdk.android.response.IPAuthResponse

interface IPAuthCallback {
    fun onSuccess(response: IPAuthResponse)
    fun onError(error: CyteToError)
}
