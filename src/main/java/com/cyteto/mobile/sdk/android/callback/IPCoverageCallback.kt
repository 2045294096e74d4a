package com.cyteto.mobile.sdk.android.callback

import com.cyteto.mobile.sdk.android.exception.CyteToError
import com.cyteto.mobile.sdk.android.response.CoverageResponse

/**
 * Errors come as CyteToError here, not CellularException as in CellularCallback.
 */
interface IPCoverageCallback {
    fun onSuccess(response: CoverageResponse)
    fun onError(error: CyteToError)
}
