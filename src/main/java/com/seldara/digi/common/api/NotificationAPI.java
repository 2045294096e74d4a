/*
 * Retrofit endpoint that posts an FcmTokenSave body to store an FCM token and reads an
 * FcmTokenResponse wrapped in ResponseAPI.
 */
package com.seldara.digi.common.api;

import com.seldara.digi.architecture.model.FcmTokenResponse;
import com.seldara.digi.architecture.model.FcmTokenSave;
import com.seldara.digi.common.model.ResponseAPI;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NotificationAPI {

    //Save FCM Token
    @POST("api-notification/fcm/token")
    Call<ResponseAPI<FcmTokenResponse>> saveFCMToken(@Body FcmTokenSave data);

}
