/*
 * Callback contract for four API call outcomes: success, business failure message, exception and
 * empty response.
 */
package com.seldara.digi.common.baseapi;

import com.seldara.digi.common.model.ResponseAPI;

public interface ApiMessageInterface {
    void doProcessIfCallSuccess(ResponseAPI responseApi);

    void doProcessIfCallReceivedBusinessFailed(String errorMsg);

    void doProcessIfCallGetException();

    void doProcessIfCallGetEmptyResponse();
}
