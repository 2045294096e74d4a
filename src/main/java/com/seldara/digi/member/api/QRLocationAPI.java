/*
 * Declares Retrofit endpoints that look up a QR location record. The lookup is either by entity
 * and location name in the path or by posting the scanned QR text, and a nearest-office lookup
 * uses the same keys.
 */
package com.seldara.digi.member.api;

import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.QRLocation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface QRLocationAPI {
    @GET("api-qr/location/check/{entityName}/{locationName}")
    Call<ResponseAPI<QRLocation>> getLocation(@Path("entityName") String entity, @Path("locationName") String locationName);

    /**
     * The raw String body is written by the Retrofit instance's converter, so its wire form
     * depends on that setup.
     */
    @POST("api-qr/location/check")
    Call<ResponseAPI<QRLocation>> checkLocation(@Body String qrCodeInfo);


    @GET("api/getNearestLocation/{entityName}/{locationName}")
    Call<ResponseAPI<QRLocation>> getNearestOffice(@Path("entityName") String entity, @Path("locationName") String locationName);
}
