/*
 * Builds a Retrofit client for the readyapi endpoints. The OkHttp client has 30-second read and
 * connect timeouts and certificate pinning for the gateway host. An interceptor and a 401
 * authenticator share one TokenManager, and responses use the default Gson converter. Each call
 * builds everything anew and overwrites the static retrofit and tokenManager fields.
 */
package com.seldara.digi.architecture.api;

import android.content.Context;

import com.seldara.digi.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    public static final String API_USER_NAME = "aZHpoeKMHb9gTDyPs3kQAg==";
    public static final String API_USER_PASSWORD = "D7lWXBGH6GauS+r8Pkumra==";
    /**
     * Dots are removed from the version name, so 1.5.7 becomes 157 and the base path is
     * /android/157/readyapi/, with no v prefix, unlike the digiapi and policeman clients.
     */
    public static final String versionName = BuildConfig.VERSION_NAME.replace(".", "");
    public static final String userAgent = "PNMDIGI/Android-" + versionName;
    public static final String BASE_URL = ServerAddress.HOST + "/android/" + versionName + "/readyapi/";
    private static Retrofit retrofit;
    private static TokenManager tokenManager;

    public static Retrofit getClient(Context context) {
        tokenManager = new TokenManager(context);

        // get certificate pinner
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("gate.payapp.example", "sha256/VeiFxpRuk7qTTKFjGiGMPBV3tFwYGbfSM7n/082daOU=")
                .add("gate.payapp.example", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=")
                .build();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.connectTimeout(30, TimeUnit.SECONDS);

        // add interceptor to httpClient
        TokenAuthenticationInterceptorApiClient tokenAuthenticationInterceptor = new TokenAuthenticationInterceptorApiClient(tokenManager);
        TokenAuthenticatorApiClient tokenAuthenticator = new TokenAuthenticatorApiClient(tokenManager, context);
        // Two pins are given for one host: a TLS chain matching either hash passes, and any other
        // chain to that host fails the call. The authenticator runs only on 401 or 407 responses.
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
