/*
 * Builds a Retrofit client for the policeman endpoints, the same as ApiDigiClientPolice except
 * that it wires the PoliceNew interceptor and authenticator. The caller's token_access goes to the
 * interceptor's constructor, and both objects share a fresh TokenManager. The client uses lenient
 * Gson, pinning for the gateway host and 30-second timeouts. Exceptions are not caught and reach
 * the caller.
 */
package com.seldara.digi.architecture.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.seldara.digi.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiDigiClientPoliceNew {
    public static final String API_USER_NAME = "aZHpoeKMHb9gTDyPs3kQAg==";
    public static final String API_USER_PASSWORD = "D7lWXBGH6GauS+r8Pkumra==";
    public static final String versionName = BuildConfig.VERSION_NAME.replace(".", "");
    public static final String userAgent = "PNMDIGI/Android-" + versionName;
    /**
     * Version 1.5.7 yields /android/v157/policeman/, the same base as the other policeman clients.
     */
    public static final String BASE_URL = ServerAddress.HOST + "/android/v" + versionName + "/policeman/";
    private static Retrofit retrofit;
    private static TokenManager tokenManager;

    public static Retrofit buildClient(Context context, final String token_access) {
        tokenManager = new TokenManager(context);

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // get certificate pinner
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("gate.payapp.example", "sha256/VeiFxpRuk7qTTKFjGiGMPBV3tFwYGbfSM7n/082daOU=")
                .add("gate.payapp.example", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=")
                .build();

        // Read and connect timeouts are each 30 seconds; a read that stalls longer fails the call
        // with a timeout exception.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.connectTimeout(30, TimeUnit.SECONDS);

        // add interceptor to httpClient
        TokenAuthenticationInterceptorPoliceNew tokenAuthInterceptorPoliceNew = new TokenAuthenticationInterceptorPoliceNew(tokenManager, token_access);
        TokenAuthenticatorPoliceNew tokenAuthenticatorPoliceNew = new TokenAuthenticatorPoliceNew(tokenManager, context);
        OkHttpClient okHttpClient = httpClient.addInterceptor(tokenAuthInterceptorPoliceNew)
                .certificatePinner(certificatePinner)
                .authenticator(tokenAuthenticatorPoliceNew)
                .build();

        // Each call builds a new client and overwrites the static retrofit field; nothing is
        // reused between calls.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))// add gson
                .client(okHttpClient)
                .build();

        return retrofit;
    }
}
