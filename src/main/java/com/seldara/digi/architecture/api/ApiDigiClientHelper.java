/*
 * Builds a Retrofit client for the same digiapi base URL as ApiDigiClient, but with its own
 * DigiClient interceptor and authenticator. It uses a default Gson instance rather than a lenient
 * one and does not catch build errors. TokenAuthenticator calls it to fetch a new token while
 * handling a 401, so token requests go through an interceptor and authenticator other than the
 * ones that started the refresh.
 */
package com.seldara.digi.architecture.api;

import android.content.Context;

import com.seldara.digi.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiDigiClientHelper {
    public static final String API_USER_NAME = "aZHpoeKMHb9gTDyPs3kQAg==";
    public static final String API_USER_PASSWORD = "D7lWXBGH6GauS+r8Pkumra==";
    public static final String versionName = BuildConfig.VERSION_NAME.replace(".", "");
    public static final String userAgent = "PNMDIGI/Android-" + versionName;
    public static final String BASE_URL = ServerAddress.HOST + "/android/v" + versionName + "/digiapi/";
    private static Retrofit retrofit;
    private static TokenManager tokenManager;

    public static Retrofit getClient(Context context) {
        // Each call replaces the static tokenManager and retrofit fields; the returned client is
        // not reused between calls.
        tokenManager = new TokenManager(context);

        // get certificate pinner
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("gate.payapp.example", "sha256/VeiFxpRuk7qTTKFjGiGMPBV3tFwYGbfSM7n/082daOU=")
                .add("gate.payapp.example", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=")
                .build();

        // Timeouts are 30 seconds for connecting and for each read, as in the other clients.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.connectTimeout(30, TimeUnit.SECONDS);

        // add interceptor to httpClient
        TokenAuthenticationInterceptorDigiClient tokenAuthenticationInterceptor = new TokenAuthenticationInterceptorDigiClient(tokenManager);
        // The interceptor and authenticator both receive the single TokenManager built above.
        TokenAuthenticatorDigiClient tokenAuthenticator = new TokenAuthenticatorDigiClient(tokenManager, context);
        OkHttpClient okHttpClient = httpClient.addInterceptor(tokenAuthenticationInterceptor)
                .certificatePinner(certificatePinner)
                .authenticator(tokenAuthenticator)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit;
    }
}
