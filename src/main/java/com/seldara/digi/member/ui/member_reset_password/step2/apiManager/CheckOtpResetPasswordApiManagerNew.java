/*
 * Checks a reset-password OTP in two chained requests. call() first asks for a police access
 * token, sending the given url, the activity's NIK as user name and its SIM card id. On a true
 * status with content, it closes its progress bar and hands the token to the inner
 * FindResetPwdApiManager. That manager builds a client with the token and posts the entered OTP
 * and the activity's identity fields to checkOTP1New. On success it opens the new-password screen
 * and finishes this one. At either step, a null body, false status or failure shows the server
 * message or the generic unstable-network toast.
 */
package com.seldara.digi.member.ui.member_reset_password.step2.apiManager;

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
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.ui.member_reset_password.step2.ResetPasswordOtpActivity;
import com.seldara.digi.member.ui.member_reset_password.step3.ResetPasswordInputBaruActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckOtpResetPasswordApiManagerNew extends BaseManager implements ApiManager {

    Retrofit retrofit;
    MemberAPI memberAPI;
    ResetPasswordOtpActivity activity;
    Context context;
    /**
     * Sent as the url field of the token request; it is passed in by the caller and not used
     * anywhere else here.
     */
    String url;

    public CheckOtpResetPasswordApiManagerNew(ResetPasswordOtpActivity activity,String urls) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        // This client is built without a token; the token it fetches is what the inner manager
        // uses to build its own client.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = urls;
    }

    @Override
    public void call() {
        showProgressBar();

        try {
            showProgressBar();

            // The NIK doubles as the user name of the token request, so nik_user and simcard_user
            // must be filled on the activity before call().
            String tempUsername = activity.nik_user;

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(tempUsername);
            accessToken.setSimcardId(activity.simcard_user);

            memberAPI.accessTokenV1(accessToken)
                    .enqueue(new Callback<ResponseAPI<AccessToken>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                            ResponseAPI<AccessToken> body = response.body();
                            // Retrofit gives a null body for a non-2xx or unparseable reply; that
                            // case gets the generic unstable-network toast.
                            if (body == null) {
                                closeProgressBar();
                                Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.",Toast.LENGTH_LONG).show();
                            } else {
                                // Only a true status moves on to the second request; a false
                                // status shows the server's message, or the generic toast when
                                // that message is null or empty.
                                if (body.isStatus()) {
                                    doProcessIfCallSuccess(body);
                                } else {
                                    closeProgressBar();
                                    if (body.getMessage() != null && !"".equals(body.getMessage())) {
                                        String errorMessage = body.getMessage();
                                        Toast.makeText(activity,errorMessage,Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.",Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                            closeProgressBar();
                            Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.",Toast.LENGTH_LONG).show();

                        }
                    });

        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueuing the request, before any
            // callback runs.
            if (this.activity != null) {
                closeProgressBar();

                Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The raw ResponseAPI carries no type argument, so the content is cast to AccessToken;
        // null content means there is no token and the chain stops with the toast.
        AccessToken content = (AccessToken) responseAPI.getContent();
        if (content != null) {
            // The bar is closed here because the inner manager shows its own as soon as its call()
            // starts.
            closeProgressBar();

            // The police access token from this reply is what the OTP check is sent with.
            new CheckOtpResetPasswordApiManagerNew.FindResetPwdApiManager(activity,content.getPolice_access_token()).call();
        }else{
            closeProgressBar();

            Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        String dialog_message = "";
        // A null or empty message falls back to the generic apology text; the dialog only
        // dismisses itself on OK and leaves the OTP screen open.
        if(message == null || message == "" || message.equals("")){
            dialog_message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";

        }else{
            dialog_message = message;
        }
        CommonDialog dialog = new CommonDialog(activity, dialog_message);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // Dismissing on OK keeps the user on the OTP screen so they can try again.
        CommonDialog dialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog dialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
    }

    /**
     * Second step of the chain. Its fields shadow the outer fields of the same names, so inside it
     * activity, context and memberAPI are its own, set in its constructor.
     */
    private class FindResetPwdApiManager extends BaseManager implements ApiManager {
        Retrofit retrofit;
        MemberAPI memberAPI;
        Context context;
        SharedPreferenceManager sharedPrefMgr;
        ResetPasswordOtpActivity activity;
        String TAG = "SignUpActivity";

        public FindResetPwdApiManager(ResetPasswordOtpActivity activity,String token_access) {
            super(activity);
            this.activity = activity;
            context = activity.getApplicationContext();
            // Unlike the outer manager, this client is built from the token obtained in the first
            // step.
            retrofit = ApiDigiClientPolice.buildClient(context,token_access);
            memberAPI = retrofit.create(MemberAPI.class);
            sharedPrefMgr = new SharedPreferenceManager(activity);
        }

        @Override
        public void call() {

            try {
                showProgressBar();
                // Every field is read from the activity at call time, including the OTP the user
                // typed, so all of them must be set before the first step starts.
                OtpResp otpResp = new OtpResp();
                otpResp.setNohp(activity.no_hp);
                otpResp.setOtp(activity.otpEntriedByUser);
                otpResp.setIpaddress(activity.ipaddress_user);
                otpResp.setToken_registrasi(activity.tokenregister_user);
                otpResp.setUserName(activity.username);
                otpResp.setNik(activity.nik_user);
                otpResp.setSimcardId(activity.simcard_user);

                memberAPI.checkOTP1New(otpResp)
                        .enqueue(new Callback<ResponseAPI<OtpResp>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                                ResponseAPI<OtpResp> body = response.body();
                                if (body == null) {
                                    closeProgressBar();
                                    Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.",Toast.LENGTH_LONG).show();
                                } else {
                                    // Success needs both a true status and non-null content,
                                    // because the content's userName is forwarded to the next
                                    // screen.
                                    if (body.isStatus() && body.getContent() != null) {
                                        // Carries the OTP, IP address, phone, username and NIK to
                                        // the new-password screen. The server-returned user name
                                        // goes separately under mUserNameasli.
                                        Intent intent = new Intent(activity, ResetPasswordInputBaruActivity.class);
                                        intent.putExtra("otp", activity.otpEntriedByUser);
                                        intent.putExtra("ip_address", activity.ipaddress_user);
                                        intent.putExtra("no_hp", activity.no_hp);
                                        intent.putExtra("username", activity.username);
                                        intent.putExtra("nik_user", activity.nik_user);
                                        intent.putExtra("mUserNameasli", body.getContent().getUserName());
                                        activity.startActivity(intent);

                                        // Finishing removes the OTP screen, so going back from the
                                        // new-password screen does not return to it.
                                        activity.finish();
                                    } else {
                                        closeProgressBar();
                                        if (body.getMessage() != null && !"".equals(body.getMessage())) {
                                            String errorMessage = body.getMessage();
                                            Toast.makeText(activity,errorMessage,Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.",Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                                closeProgressBar();
                                // The stack trace is logged under TAG at debug level before the
                                // shorter toast is shown.
                                Log.d(TAG, Log.getStackTraceString(t));
                                Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.",Toast.LENGTH_SHORT).show();

                            }
                        });

            } catch (Exception e) {
                if (this.activity != null) {
                    closeProgressBar();
                    // Same handling as the outer catch, plus a debug log of the exception.
                    Log.d(TAG, Log.getStackTraceString(e));
                    Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.",Toast.LENGTH_LONG).show();
                }
            }

        }
    }
}
