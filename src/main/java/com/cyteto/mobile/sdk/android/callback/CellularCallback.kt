package com.cyteto.mobile.sdk.android.callback

import com.cyteto.mobile.sdk.android.exception.CellularException

/**
 * Generic over the success payload, but errors are always CellularException.
 */
interface CellularCallback<T> {
    fun onSuccess(response: T)
    fun onError(error: CellularException)
    fun onIMCancel(){
        //left blank and allow developer to override
    }

}
