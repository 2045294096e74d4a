/*
 * Declares the HTTP endpoints for product lists, prepaid and postpaid transactions, bill checks,
 * transaction history and region lists. Retrofit builds an implementation from these annotations.
 * Each method returns a Call that the caller must execute or enqueue; nothing is sent before that.
 * Paths are relative to the base URL of whichever Retrofit instance creates the interface. Most
 * responses come wrapped in ResponseAPI, and each generate_sign endpoint returns a String payload.
 */
package com.seldara.digi.ppob_modul.api;

import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.ppob_modul.model.CheckBillResponse;
import com.seldara.digi.ppob_modul.model.PrepaidSignParams;
import com.seldara.digi.ppob_modul.model.PrepaidTransParams;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.Product;
import com.seldara.digi.ppob_modul.model.TransactionHistory;
import com.seldara.digi.ppob_modul.model.WilayahPDAM;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PPOBTransactionAPI {
    //v1 prepaid
    @GET("api-transactions/v10/products/msisdn/{msisdn}")
    Call<ResponseAPI<List<Product>>> getPrepaidPoducts(@Path("msisdn") String msisdn);

    /**
     * All five values go into the URL as path segments. Retrofit URL-encodes each one and rejects
     * a null value with an IllegalArgumentException.
     */
    @GET("api-transactions/v10/products/msisdn/{msisdn}/{username}/{password}/{simcard_id}/{no_hp}")
    Call<ResponseAPI<List<Product>>> getPrepaidPoductsWithParam(@Path("msisdn") String msisdn, @Path("username") String username, @Path("password") String password,
                                                                @Path("simcard_id") String simcard_id, @Path("no_hp") String no_hp);

    //v1 prepaid
    @GET("api-transactions/v10/products/operator/{operator_id}")
    Call<ResponseAPI<List<Product>>> getPrepaidProductsByOperator(@Path("operator_id") String operatorId);

    //v1 prepaid
    @GET("api-transactions/v10/products/msisdn/{msisdn}?tipe=data")
    Call<ResponseAPI<List<Product>>> getDataPoducts(@Path("msisdn") String msisdn);

    /**
     * This endpoint has the same path and no query, like getPrepaidProductsByOperator and
     * getGpGiftPoducts, so the three send identical requests for the same operator id.
     */
    @GET("api-transactions/v10/products/operator/{operator_id}")
    Call<ResponseAPI<List<Product>>> getWifiPoducts(@Path("operator_id") String operatorId);

    @GET("api-transactions/v10/products/operator/{operator_id}")
    Call<ResponseAPI<List<Product>>> getGpGiftPoducts(@Path("operator_id") String operatorId);

    /**
     * Unlike the two methods above, this one always appends tipe=emoney.
     */
    @GET("api-transactions/v10/products/operator/{operator_id}?tipe=emoney")
    Call<ResponseAPI<List<Product>>> getEmoneyPoducts(@Path("operator_id") String operatorId);

    /**
     * The RequestBody is sent exactly as the caller built it, including its media type. No
     * converter touches it.
     */
    @POST("api-transactions/v10/transactions")
    Call<ResponseAPI<PrepaidTransactionResponse>> prepaidTransaction(@Body RequestBody body);

    //v2 prepaid
    @POST("api-transactions/v20/trans")
    Call<ResponseAPI<PrepaidTransactionResponse>> prepaidTransSign(@Body RequestBody body);

    @POST("api-transactions/v20/common/generate_sign")
    Call<ResponseAPI<String>> prepaidSign(@Body RequestBody body);

    @POST("api-transactions/v20/common/check_simcardid")
    Call<ResponseAPI<PrepaidTransactionResponse>> CekSimcarID(@Body RequestBody body);

    /**
     * The int id is turned into text for the path segment, so 42 requests transactions/42.
     */
    @GET("api-transactions/v10/transactions/{transactionId}")
    Call<ResponseAPI<PrepaidTransactionResponse>> getTransactionInfo(@Path("transactionId") int transactionId);

    @GET("api-transactions/v10/transactions/wallet/{walletId}")
    Call<ResponseAPI<List<TransactionHistory>>> getTransactionHistory(@Path("walletId") String walletId);

    //postpaid
    @POST("api-transactions/v10/transactions/postpaid")
    Call<ResponseAPI<PrepaidTransactionResponse>> postpaidTransaction(@Body RequestBody body);

    @POST("api-transactions/v10/bills")
    Call<ResponseAPI<CheckBillResponse>> checkBillTransaction(@Body RequestBody body);

    @POST("api-transactions/v10/bills/msisdn")
    Call<ResponseAPI<CheckBillResponse>> checkBillMsisdnTransaction(@Body RequestBody body);

    @GET("api-transactions/v10/bills/{billId}")
    Call<ResponseAPI<CheckBillResponse>> getBillInfo(@Path("billId") int billId);

    //PLN
    @POST("api-transactions/v10/transactions/uatjatelindo")
    Call<ResponseAPI<PrepaidTransactionResponse>> plnprepaidTransaction(@Body RequestBody body);

    @POST("api-transactions/v30/common/generate_sign")
    Call<ResponseAPI<String>> prepaidSignV3(@Body RequestBody body);

    @POST("api-transactions/v30/trans")
    Call<ResponseAPI<PrepaidTransactionResponse>> prepaidTransSignV3(@Body RequestBody body);

    @POST("api-transactions/v30/transactions")
    Call<ResponseAPI<PrepaidTransactionResponse>> prepaidTransactionv3(@Body RequestBody body);

    /**
     * The operator segment 21 is fixed in the path, and tipe is added as a query parameter.
     * Retrofit leaves the parameter out when tipe is null.
     */
    @GET("api-transactions/bill_products/operator/21")
    Call<ResponseAPI<List<WilayahPDAM>>> getCluster(@Query("tipe") String tipe);

    //prepaid
    @POST("transactions/v40/common/generate_sign")
    Call<ResponseAPI<String>> prepaidSignV4(@Body PrepaidSignParams params);

    @POST("transactions/v40/trans")
    Call<ResponseAPI<PrepaidTransactionResponse>> prepaidTransSignV4(@Body PrepaidTransParams params);

}
