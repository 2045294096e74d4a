/*
 * Starts the MNV login flow by posting the phone number and username as a multipart form to
 * requestMNV on the caller-supplied base url. On a true status, it passes the returned url and
 * token to WebhookMNVApiManager, together with the same base url, client, phone number and
 * username. A null body, false status, network failure or exception while setting up the request
 * each report their own code through the activity's MNVFalse.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerMNV;

import android.content.Context;

import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.MNVLogin;
import com.seldara.digi.member.ui.member_login.step1.CekMNVActivity;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InitializeMNVApiManager extends BaseManager implements ApiManager {
    CekMNVActivity activity;
    Context context;
    OkHttpClient okHttpClient;
    String username, no_hp, url;

    public InitializeMNVApiManager(CekMNVActivity activity, String url, String no_hp, String username,
                                   OkHttpClient client) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.okHttpClient = client;
        this.no_hp = no_hp;
        this.username = username;
        this.url = url;
    }

    public void call() {
        try {
            //Multipart
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("phone", no_hp)
                    .addFormDataPart("username", username)
                    .build();

            // The same base url and OkHttpClient are passed to the next manager, so both requests
            // go to the same host.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
            CommonAPI commonAPI = retrofit.create(CommonAPI.class);
            commonAPI.requestMNV(body).enqueue
                    (new Callback<ResponseAPI<MNVLogin>>() {
                        @Override
                        public void onResponse(retrofit2.Call<ResponseAPI<MNVLogin>> call, Response<ResponseAPI<MNVLogin>> response) {
                            ResponseAPI<MNVLogin> serverResponse = response.body();
                            if (serverResponse == null) {
                                activity.MNVFalse(activity, "Kode: IMRN.");
                            } else if (serverResponse.isStatus()) {
                                MNVLogin mnvLogin = serverResponse.getContent();
                                // The returned url and token become the next stage's url_mnv and
                                // token arguments.
                                new WebhookMNVApiManager(activity, url, mnvLogin.getUrl(), okHttpClient, no_hp, username, mnvLogin.getToken()).call();
                            } else {
                                activity.MNVFalse(activity, "Kode: IMSF.");
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<ResponseAPI<MNVLogin>> call, Throwable t) {
                            activity.MNVFalse(activity, "Kode: IMRF.");
                        }
                    });
        } catch (Exception e) {
            activity.MNVFalse(activity, "Kode: IMRE.");
        }
    }

    /**
     * This is left empty because the success path is handled directly inside onResponse.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
    }
}
