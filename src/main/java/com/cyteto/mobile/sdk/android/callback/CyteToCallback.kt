/*
 * Reports an authentication result: AuthResponse on success, CyteToError on failure, or
 * onIMCancel.
 */
package com.cyteto.mobile.sdk.android.callback

import com.cyteto.mobile.sdk.android.exception.CyteToError
import com.cyteto.mobile.sdk.android.response.AuthResponse

interface CyteToCallback {
    fun onSuccess(response: AuthResponse)
    fun onIMCancel()
    fun onError(error: CyteToError)
}
