/*
 * Mirrors CyteToCallback's three methods; onIMCancel has no default body, so implementers must
 * override it.
 */
package com.cyteto.mobile.sdk.android.callback

import com.cyteto.mobile.sdk.android.exception.CyteToError
import com.cyteto.mobile.sdk.android.response.AuthResponse

interface IPIMCallback {
    fun onSuccess(response: AuthResponse)
    fun onIMCancel()
    fun onError(error: CyteToError)
}
