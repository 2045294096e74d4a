/*
 * Declares three Retrofit endpoints for wallet transfers. Each posts a TransactionTransfer body
 * and decodes the same type from the reply; they differ only in path, with v3 under members rather
 * than api-members.
 */
package com.seldara.digi.member.api;

import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.ppob_modul.model.TransactionTransfer;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TransactionAPI {
    @POST("api-members/transactions/transfer")
    Call<ResponseAPI<TransactionTransfer>> transferWallet(@Body TransactionTransfer transfer);

    @POST("api-members/transactions/transfer/v2")
    Call<ResponseAPI<TransactionTransfer>> transferWalletV2(@Body TransactionTransfer transfer);

    @POST("members/transactions/transfer/v3")
    Call<ResponseAPI<TransactionTransfer>> transferWalletV3(@Body TransactionTransfer transfer);
}
