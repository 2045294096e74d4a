/*
 * Runs the same access-token request as the older reset manager, but then posts a forgot-password
 * request instead of looking up a member. The token from the first call builds an authorized
 * client in the inner FindResetPwdApiManager. That client sends an OtpResp carrying the NIK, phone
 * number, user name and simcardId read from the activity's fields. On success it opens
 * ResetPasswordOtpActivity with those values plus the returned registration token and IP address,
 * then finishes the current screen. Failures close the progress bar and show a toast.
 */
package com.seldara.digi.member.ui.member_reset_password.step1.apiManager;

import android.content.Context;
import android.content.Intent;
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
import com.seldara.digi.member.ui.member_reset_password.step1.ResetPasswordActivity;
import com.seldara.digi.member.ui.member_reset_password.step2.ResetPasswordOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Token step: the fields hold the screen that supplies the NIK and simcardId, the tokenless
 * client, and the url sent in the token request body.
 */
public class ReqAccessTokenFindResetPwdApiManagerNew extends BaseManager implements ApiManager {
    ResetPasswordActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;

    public ReqAccessTokenFindResetPwdApiManagerNew(ResetPasswordActivity activity, String url) {
        super(activity);
        this.activity=activity;
        this.context=activity.getApplicationContext();
        this.retrofit= ApiDigiClientPoliceHelper.getClient();
        this.memberAPI=this.retrofit.create(MemberAPI.class);
        this.url=url;
    }

    @Override
    public void call() {
        try{
            showProgressBar();

            String userName=activity.mNikView.getText().toString();

            AccessToken ctAccessToken = new AccessToken();
            ctAccessToken.setUrl(this.url);
            ctAccessToken.setUserName(userName);
            ctAccessToken.setSimcardId(activity.simcardId);
            Call<ResponseAPI<AccessToken>> call = this.memberAPI.accessTokenV1(ctAccessToken);
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> rspsAPI = response.body();
                    // A null body covers non-2xx responses and empty payloads, and both show the
                    // generic network toast.
                    if (rspsAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    } else {
                        // On a true status the progress bar is left open for
                        // doProcessIfCallSuccess.
                        if (rspsAPI.isStatus()) {
                            doProcessIfCallSuccess(rspsAPI);
                        } else {
                            closeProgressBar();
                            String strMsg = "";
                            if (rspsAPI.getMessage() == null || "".equals(rspsAPI.getMessage())) {
                                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                            } else {
                                strMsg = rspsAPI.getMessage();
                                Toast.makeText(activity, strMsg, Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception ex){
            // Only exceptions thrown while building or enqueuing the request reach here; callback
            // errors happen later, outside this try.
            if(this.activity != null){
                closeProgressBar();
                Toast.makeText(this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if(accessToken != null){
            closeProgressBar();
            // The progress bar is closed and then reopened by the inner call(); the token
            // authorizes the forgot-password client.
            new FindResetPwdApiManager(activity,accessToken.getPolice_access_token()).call();
        } else{
            closeProgressBar();
            Toast.makeText(this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Forgot-password step; activity_login and the outer activity are the same object, and both
     * are used for view access, toasts and navigation.
     */
    private class FindResetPwdApiManager extends BaseManager implements ApiManager {
        ResetPasswordActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        String TAG = "SignUpActivity";
        SharedPreferenceManager sharedPrefMgr;

        public FindResetPwdApiManager(ResetPasswordActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // A client is built for this request with the token from the first step.
            this.retrofit_login = ApiDigiClientPolice.buildClient(this.context_login,token_access);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);
            sharedPrefMgr = new SharedPreferenceManager(activity);
        }

        @Override
        public void call() {
            try {
                showProgressBar();

                String mNik = ReqAccessTokenFindResetPwdApiManagerNew.this.activity.mNikView.getText().toString();
                String mNohp = ReqAccessTokenFindResetPwdApiManagerNew.this.activity.nohp_for_reset_pwd.getText().toString();
                // The user name sent to the server is read from the NIK field, so mNik and
                // mUserName always hold the same text.
                String mUserName = ReqAccessTokenFindResetPwdApiManagerNew.this.activity.mNikView.getText().toString();
                // The username field's text is not part of the request; it is only forwarded to
                // the next screen as mUserNameasli.
                String mUserNameasli = ReqAccessTokenFindResetPwdApiManagerNew.this.activity.usr_for_reset_pwd.getText().toString();

                OtpResp ctOtpMdl = new OtpResp();
                ctOtpMdl.setUserName(mUserName);
                ctOtpMdl.setNohp(mNohp);
                ctOtpMdl.setNik(mNik);
                ctOtpMdl.setSimcardId(ReqAccessTokenFindResetPwdApiManagerNew.this.activity.simcardId);
                // The request body is an OtpResp with the NIK, phone number, user name and
                // simcardId.
                Call<ResponseAPI<OtpResp>> call = this.memberAPI_login.findforgotNew(ctOtpMdl);
                call.enqueue(new Callback<ResponseAPI<OtpResp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                        ResponseAPI<OtpResp> rspsAPI = response.body();
                        if (rspsAPI == null) {
                            closeProgressBar();
                            Toast.makeText(ReqAccessTokenFindResetPwdApiManagerNew.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                        } else {
                            // A true status with null content is treated like a failed request
                            // instead of opening the OTP screen.
                            if (rspsAPI.isStatus() && rspsAPI.getContent() != null) {
                                // Phone, user name, NIK and simcardId come from the values sent in
                                // the request, while token_registrasi and ipaddress come from the
                                // response content.
                                Intent intent = new Intent(activity_login,ResetPasswordOtpActivity.class);
                                intent.putExtra("no_hp",mNohp);
                                intent.putExtra("username",mUserName);
                                intent.putExtra("token_registrasi",rspsAPI.getContent().getToken_registrasi());
                                intent.putExtra("ipaddress",rspsAPI.getContent().getIpaddress());
                                intent.putExtra("nik", mNik);
                                intent.putExtra("simcard", ReqAccessTokenFindResetPwdApiManagerNew.this.activity.simcardId);
                                intent.putExtra("mUserNameasli", mUserNameasli);
                                // The OTP screen is started and the current screen finished, with
                                // no closeProgressBar call on this path.
                                activity_login.startActivity(intent);
                                activity_login.finish();
                            } else {
                                closeProgressBar();
                                // With no server message the generic network toast is shown; with
                                // any message a fixed failure text is shown in its place, so the
                                // server's text is never displayed.
                                if (rspsAPI.getMessage() == null || "".equals(rspsAPI.getMessage())) {
                                    Toast.makeText(ReqAccessTokenFindResetPwdApiManagerNew.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(ReqAccessTokenFindResetPwdApiManagerNew.this.activity, "Gagal request lupa password. Silahkan coba beberapa saat lagi.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                        closeProgressBar();
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast.makeText(ReqAccessTokenFindResetPwdApiManagerNew.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                        // Network failure clears the name and email views; the non-success
                        // branches above leave them as they were.
                        activity_login.mUserNameView.setText("");
                        activity_login.mEmailView.setText("");
                    }
                });
            } catch (Exception e) {
                // The views are cleared only if the activity reference is set; this path also logs
                // the stack trace under TAG.
                if(activity_login != null) {
                    closeProgressBar();
                    Log.d(TAG, Log.getStackTraceString(e));
                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    activity_login.mUserNameView.setText("");
                    activity_login.mEmailView.setText("");
                }
            }
        }
    }
}
