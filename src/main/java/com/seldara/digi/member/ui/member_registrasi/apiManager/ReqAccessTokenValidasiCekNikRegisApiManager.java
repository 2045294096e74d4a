/*
 * Registers a member in two chained requests started from the sign-up screen. The outer manager
 * sends the NIK typed on the screen, the given URL and the activity's simcardId through the shared
 * client to obtain an access token. On success it passes the token to the inner
 * CheckNikRegisApiManager. That manager builds a client with the token, sends the NIK, phone
 * number and simcardId for the NIK check, and opens ValidasiCekNikOtpActivity. Both steps read the
 * activity's fields (mNikText, mHpText, simcardId) at call time and report every failure path with
 * a Toast.
 */
package com.seldara.digi.member.ui.member_registrasi.apiManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.ui.member_registrasi.SignUpActivity;
import com.seldara.digi.member.ui.member_registrasi.ValidasiCekNikOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * First step of the chain; it needs a SignUpActivity rather than any Context because it reads that
 * activity's input fields and calls its showProgress method.
 */
public class ReqAccessTokenValidasiCekNikRegisApiManager extends BaseManager implements ApiManager {
    SignUpActivity activity;
    Context context;
    MemberAPI memberAPI;
    Retrofit retrofit;
    String url;


    public ReqAccessTokenValidasiCekNikRegisApiManager(SignUpActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // The token request goes through the shared client from the helper, which carries no
        // access token; only the inner manager's client is built with one.
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);

        this.url = url;
    }

    @Override
    public void call() {
        try {
            // The BaseManager progress bar shown here is closed in both callbacks and in the catch
            // block, so every path hides it again.
            showProgressBar();

            // The NIK is read from the text field when call() runs and is sent as the user name of
            // the token request.
            String nik = activity.mNikText.getText().toString();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(nik);
            accessToken.setSimcardId(activity.simcardId);

            // enqueue runs the request asynchronously. Retrofit on Android delivers these
            // callbacks on the main thread, which is why they can show Toasts and touch the
            // activity directly.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // On the success path only the BaseManager bar is closed.
                    // activity.showProgress(false) is called just in the failure branches, so the
                    // activity's own indicator stays on while the second request starts.
                    closeProgressBar();
                    if (responseAPI != null) {
                        if (responseAPI.isStatus()) {
                            doProcessIfCallSuccess(responseAPI);
                        } else {
                            activity.showProgress(false);
                            // A server message that is null or empty is replaced by the generic
                            // network text, so the user never sees a blank Toast.
                            if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                                String msg = responseAPI.getMessage();
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        activity.showProgress(false);
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // The activity is checked before use because the exception may come from reading its
            // fields.
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The raw ResponseAPI is cast back to AccessToken. A status-true reply with no content is
        // handled like a failure: the activity's progress is hidden and the generic Toast is
        // shown.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // The police access token from the reply is the only value handed on; the inner
            // manager builds its authorised client from it.
            new CheckNikRegisApiManager(activity, accessToken.getPolice_access_token()).call();
        } else {
            activity.showProgress(false);
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Non-static inner class, so its callbacks can reach the outer instance through
     * ReqAccessTokenValidasiCekNikRegisApiManager.this. Its own activity field holds the same
     * SignUpActivity object that the outer constructor received.
     */
    private class CheckNikRegisApiManager extends BaseManager implements ApiManager {
        SignUpActivity activity;
        Context context;
        MemberAPI memberAPI;
        Retrofit retrofit;
        /**
         * Tag for the Log.d stack traces written in the failure paths.
         */
        String TAG = "SignUpActivity";
        SharedPreferenceManager sharedPrefMgr;

        public CheckNikRegisApiManager(SignUpActivity activity, String access_token) {
            super(activity);
            this.activity = activity;
            this.context = activity.getApplicationContext();

            // Unlike the outer manager, this client is built per call with the access token from
            // the first step.
            this.retrofit = ApiDigiClientPolice.buildClient(context, access_token);
            this.memberAPI = retrofit.create(MemberAPI.class);

            this.sharedPrefMgr = new SharedPreferenceManager(activity);
        }

        @Override
        public void call() {
            try {
                showProgressBar();
                // OtpResp serves as the request body here. The NIK is sent twice, as nik and as
                // user name.
                OtpResp otpResp = new OtpResp();
                otpResp.setNik(activity.mNikText.getText().toString());
                otpResp.setNohp(activity.mHpText.getText().toString());
                otpResp.setUserName(activity.mNikText.getText().toString());
                otpResp.setSimcardId(activity.simcardId);

                // The NIK is captured when the request is sent. The phone number put in the Bundle
                // is read again when the response arrives, so an edit made in between would show
                // up only in the phone value.
                final String nik = activity.mNikText.getText().toString();
                memberAPI.checkNikOtpNew(otpResp).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                        ResponseAPI<OtpResp> responseAPI = response.body();
                        closeProgressBar();
                        if (responseAPI != null) {
                            if (responseAPI.isStatus()) {
                                OtpResp content = responseAPI.getContent();
                                // A status-true reply without content shows a Toast and returns
                                // without navigating.
                                if (content == null) {
                                    Toast.makeText(ReqAccessTokenValidasiCekNikRegisApiManager.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The values are nested in one Bundle that goes in as a single
                                // extra named emp_info, not as separate Intent extras.
                                // token_registrasi and ipaddress come from the server reply, the
                                // rest from this screen.
                                Bundle bundle = new Bundle();
                                bundle.putString("nik", nik);
                                bundle.putString("noHp", activity.mHpText.getText().toString());
                                bundle.putString("simcardId", ReqAccessTokenValidasiCekNikRegisApiManager.this.activity.simcardId);
                                bundle.putString("token_registrasi", content.getToken_registrasi());
                                bundle.putString("ipaddress", content.getIpaddress());

                                Intent i = new Intent(ReqAccessTokenValidasiCekNikRegisApiManager.this.activity, ValidasiCekNikOtpActivity.class);
                                i.putExtra("emp_info", bundle);

                                ReqAccessTokenValidasiCekNikRegisApiManager.this.activity.startActivity(i);
                            } else {
                                // On status false the server message is shown as it is, with no
                                // fallback text as in the outer step.
                                String msg = responseAPI.getMessage();
                                Toast.makeText(ReqAccessTokenValidasiCekNikRegisApiManager.this.activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ReqAccessTokenValidasiCekNikRegisApiManager.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                        closeProgressBar();
                        // Transport errors are written to the debug log with their stack trace
                        // before the Toast.
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast.makeText(ReqAccessTokenValidasiCekNikRegisApiManager.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                if (activity != null) {
                    closeProgressBar();
                    Log.d(TAG, Log.getStackTraceString(e));
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

}
