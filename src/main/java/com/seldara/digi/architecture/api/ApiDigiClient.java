/*
 * Builds a Retrofit client for the digiapi endpoints, using lenient Gson, pinning for the gateway
 * host and 30-second timeouts. The TokenAuthenticationInterceptor and TokenAuthenticator pair
 * share a fresh TokenManager. Any exception while building is caught: the NotifErrorNotReload
 * screen starts when a context is given, and null is returned, so callers must check the result
 * before calling create. Each call rebuilds the client and overwrites the static fields.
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

public class ApiDigiClient {
    public static final String API_USER_NAME = "aZHpoeKMHb9gTDyPs3kQAg==";
    public static final String API_USER_PASSWORD = "D7lWXBGH6GauS+r8Pkumra==";
    public static final String versionName = BuildConfig.VERSION_NAME.replace(".", "");
    public static final String userAgent = "PNMDIGI/Android-" + versionName;
    /**
     * With version name 1.5.7 the path becomes /android/v157/digiapi/; the v prefix sets it apart
     * from the readyapi path in APIClient.
     */
    public static final String BASE_URL = ServerAddress.HOST + "/android/v" + versionName + "/digiapi/";
    private static Retrofit retrofit;
    private static TokenManager tokenManager;

    public static Retrofit buildClient(Context context) {
        try {
            tokenManager = new TokenManager(context);

            // Lenient parsing lets Gson accept JSON outside the strict grammar, such as unquoted
            // names or single-quoted strings, instead of failing the call.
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
            TokenAuthenticationInterceptor tokenAuthenticationInterceptor = new TokenAuthenticationInterceptor(tokenManager);
            TokenAuthenticator tokenAuthenticator = new TokenAuthenticator(tokenManager, context);
            OkHttpClient okHttpClient = httpClient.addInterceptor(tokenAuthenticationInterceptor)
                    .certificatePinner(certificatePinner)
                    .authenticator(tokenAuthenticator)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))// add gson
                    .client(okHttpClient)
                    .build();
        } catch(Exception e) {
            // A null context cannot start an activity, so the error screen is skipped and only
            // null is returned.
            if(context != null) {
                Intent nextView = new Intent(context, NotifErrorNotReload.class);
                context.startActivity(nextView);
            }
            return null;
        }
        return retrofit;
    }
}
