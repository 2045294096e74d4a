/*
 * Retrofit endpoint that posts a JwtRequest and reads a JwtToken directly, without the ResponseAPI
 * wrapper the other endpoints use.
 */
package com.seldara.digi.common.api;

import com.seldara.digi.architecture.model.JwtRequest;
import com.seldara.digi.architecture.model.JwtToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TokenAuthenticationAPI {

    @POST("jwt/authenticate")
    Call<JwtToken> requestToken(@Body JwtRequest data);
}
