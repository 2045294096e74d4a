/*
 * Builds a Retrofit client for the policeman endpoints. The caller's token_access string goes into
 * the Police interceptor, while the Police authenticator handles 401 responses, and both get a
 * fresh TokenManager. It uses lenient Gson, pins the gateway host and sets 30-second timeouts.
 * Unlike the digiapi builders it catches nothing, so a failure while building propagates to the
 * caller.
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

public class ApiDigiClientPolice {
    public static final String API_USER_NAME = "aZHpoeKMHb9gTDyPs3kQAg==";
    public static final String API_USER_PASSWORD = "D7lWXBGH6GauS+r8Pkumra==";
    public static final String versionName = BuildConfig.VERSION_NAME.replace(".", "");
    public static final String userAgent = "PNMDIGI/Android-" + versionName;
    /**
     * With version 1.5.7 the base path is /android/v157/policeman/.
     */
    public static final String BASE_URL = ServerAddress.HOST + "/android/v" + versionName + "/policeman/";
    private static Retrofit retrofit;
    private static TokenManager tokenManager;

    /**
     * token_access is passed only to the interceptor's constructor at build time, so using a
     * different value means calling buildClient again.
     */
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

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.connectTimeout(30, TimeUnit.SECONDS);

        // add interceptor to httpClient
        TokenAuthenticationInterceptorPolice tokenAuthInterceptorPolice = new TokenAuthenticationInterceptorPolice(tokenManager, token_access);
        TokenAuthenticatorPolice tokenAuthenticatorPolice = new TokenAuthenticatorPolice(tokenManager, context);
        OkHttpClient okHttpClient = httpClient.addInterceptor(tokenAuthInterceptorPolice)
                .certificatePinner(certificatePinner)
                .authenticator(tokenAuthenticatorPolice)
                .build();

        // Each call overwrites the static retrofit field; callers work with the returned instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))// add gson
                .client(okHttpClient)
                .build();

        return retrofit;
    }
}
