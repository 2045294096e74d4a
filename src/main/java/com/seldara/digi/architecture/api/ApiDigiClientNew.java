/*
 * Builds a Retrofit client for the digiapi endpoints; it differs from ApiDigiClient only in using
 * the TokenAuthenticationInterceptorNew and TokenAuthenticatorNew pair. It pins the gateway host,
 * sets 30-second timeouts, parses with lenient Gson and shares one fresh TokenManager between
 * interceptor and authenticator. Any exception during building opens the NotifErrorNotReload
 * screen when a context exists and returns null, so callers must test for null before creating
 * services.
 */
package com.seldara.digi.architecture.api;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.seldara.digi.BuildConfig;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiDigiClientNew {
    public static final String API_USER_NAME = "aZHpoeKMHb9gTDyPs3kQAg==";
    public static final String API_USER_PASSWORD = "D7lWXBGH6GauS+r8Pkumra==";
    public static final String versionName = BuildConfig.VERSION_NAME.replace(".", "");
    public static final String userAgent = "PNMDIGI/Android-" + versionName;
    /**
     * Version 1.5.7 gives the path /android/v157/digiapi/, the same base as ApiDigiClient and
     * ApiDigiClientHelper.
     */
    public static final String BASE_URL = ServerAddress.HOST + "/android/v" + versionName + "/digiapi/";
    private static Retrofit retrofit;
    private static TokenManager tokenManager;

    public static Retrofit buildClient(Context context) {
        try {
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
            TokenAuthenticationInterceptorNew tokenAuthInterceptorNew = new TokenAuthenticationInterceptorNew(tokenManager);
            TokenAuthenticatorNew tokenAuthenticatorNew = new TokenAuthenticatorNew(tokenManager, context);
            // The interceptor runs on every request before it is sent. The authenticator is asked
            // for a retry request only after a 401 or 407 response, and returning null ends the
            // call with that response.
            OkHttpClient okHttpClient = httpClient.addInterceptor(tokenAuthInterceptorNew)
                    .certificatePinner(certificatePinner)
                    .authenticator(tokenAuthenticatorNew)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))// add gson
                    .client(okHttpClient)
                    .build();
        } catch(Exception e) {
            // Without a context no screen can be started, so the method only returns null.
            if(context != null) {
                Intent nextView = new Intent(context, NotifErrorNotReload.class);
                context.startActivity(nextView);
            }
            return null;
        }
        return retrofit;
    }
}
