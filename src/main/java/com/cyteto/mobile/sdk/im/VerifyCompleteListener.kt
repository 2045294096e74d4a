/*
 * Declares the callbacks for success, failure and cancellation of a verification.
 */
package com.cyteto.mobile.sdk.im

interface VerifyCompleteListener {
    fun onSuccess(sessionId: String, responseData: String?)
    fun onFail(errorMessage: String)
    fun onCancel()
}
