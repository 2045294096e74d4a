/*
 * Builds a Retrofit client for the policeman endpoints that needs no context or token. An inline
 * interceptor sets an HTTP Basic Authorization header on every request from the class's fixed user
 * name and password constants. There is no authenticator, so a 401 response reaches the caller
 * unchanged. Lenient Gson, host pinning and 30-second timeouts match the other builders.
 */
package com.seldara.digi.architecture.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.seldara.digi.BuildConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiDigiClientPoliceHelper {
    public static final String API_USER_NAME = "aZHpoeKMHb9gTDyPs3kQAg==";
    public static final String API_USER_PASSWORD = "D7lWXBGH6GauS+r8Pkumra==";
    public static final String versionName = BuildConfig.VERSION_NAME.replace(".", "");
    public static final String userAgent = "PNMDIGI/Android-" + versionName;
    public static final String BASE_URL = ServerAddress.HOST + "/android/v" + versionName + "/policeman/";
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // get certificate pinner
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("gate.payapp.example", "sha256/VeiFxpRuk7qTTKFjGiGMPBV3tFwYGbfSM7n/082daOU=")
                .add("gate.payapp.example", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=")
                .build();

        // new OkHttpClient().newBuilder() starts from a default client's settings, which here is
        // the same as a fresh builder.
        OkHttpClient httpClient = new OkHttpClient()
                .newBuilder()
                .certificatePinner(certificatePinner)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header(), unlike addHeader(), replaces any existing Authorization value,
                        // so the value from Credentials.basic (Basic followed by base64 of
                        // name:password) is the only one sent.
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Authorization", Credentials.basic(API_USER_NAME, API_USER_PASSWORD));

                        Request request = requestBuilder.build();
                        // proceed sends the rewritten request down the chain; the original request
                        // object is left as it was.
                        return chain.proceed(request);
                    }
                })
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();

        return retrofit;
    }
}
