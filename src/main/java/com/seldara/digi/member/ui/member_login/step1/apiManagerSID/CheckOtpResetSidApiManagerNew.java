/*
 * Starts a two-step check of a reset-SID OTP from ResetSidOtpActivity, with both requests running
 * asynchronously through Retrofit. The first request asks for an access token using the given url,
 * the activity's username and the stored new SIM card id. Only when that token comes back does
 * doProcessIfCallSuccess hand it to the nested manager, which builds a client carrying the token
 * and sends the OTP check. The OTP result then opens either the success or the failure
 * notification screen and finishes the activity. The progress bar is shown at the start, and each
 * branch that ends the flow closes it.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerSID;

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
import com.seldara.digi.member.ui.member_login.step1.NotifUpdateGagal;
import com.seldara.digi.member.ui.member_login.step1.NotifUpdateSukses;
import com.seldara.digi.member.ui.member_login.step1.ResetSidOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Step one of the chain; the token request goes through the shared helper client, which is built
 * without a token.
 */
public class CheckOtpResetSidApiManagerNew extends BaseManager implements ApiManager {

    ResetSidOtpActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    SharedPreferenceManager sharedPrefMgr;
    /**
     * Passed unchanged into AccessToken.setUrl for the token request.
     */
    String url;

    public CheckOtpResetSidApiManagerNew(ResetSidOtpActivity activity, String url) {
        super(activity);
        this.activity = activity;
        // The application context is kept, while toasts and dialogs use the activity itself.
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.sharedPrefMgr = new SharedPreferenceManager(activity);
        this.url = url;
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            showProgressBar();
            // The username is read from the activity when call() runs, so the activity must have
            // set it before this point.
            String username = activity.username;
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(sharedPrefMgr.getSimcardId_new());
            // enqueue returns at once, so the try/catch only covers building and queuing the
            // request; network errors arrive later in onFailure.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // body() is null when the HTTP call did not succeed or returned no body; that
                    // case gets the fixed network message.
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    if (responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    } else {
                        // On a true status the progress bar is left open, because
                        // doProcessIfCallSuccess closes it on both of its own paths.
                        if (responseAPI.isStatus()) {
                            doProcessIfCallSuccess(responseAPI);
                        } else {
                            closeProgressBar();
                            // A server message is shown only when it is non-null and non-empty;
                            // otherwise the fixed network message is shown.
                            if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                                String message = responseAPI.getMessage();
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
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

        } catch (Exception e) {
            // This is reached only if an exception is thrown while the request is built or queued.
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        // The raw ResponseAPI is cast to AccessToken; a null content ends the flow with the
        // network message instead of starting step two.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            closeProgressBar();
            // The bar is closed before step two starts, because FindResetPwdApiManager shows its
            // own progress bar.
            new FindResetPwdApiManager(activity, accessToken.getPolice_access_token()).call();
        } else {
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // A null or empty message is replaced by a fixed default before the dialog is built.
        if (message == null || message.equals("")) {
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }

        CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        // After OK, the lambda dismisses the inherited dialog field.
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // Shows a dialog with fixed text; OK dismisses the inherited dialog field, as in the other
        // callbacks.
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }


    /**
     * Step two; it reads its request data from the outer manager's activity, which is the same
     * object stored here as activity_login.
     */
    private class FindResetPwdApiManager extends BaseManager implements ApiManager {

        String TAG = "SignUpActivity";
        ResetSidOtpActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        SharedPreferenceManager sharedPrefMgr;

        public FindResetPwdApiManager(ResetSidOtpActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // This client is built with the token from step one, so the OTP check request carries
            // that token.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);
            this.sharedPrefMgr = new SharedPreferenceManager(activity);

        }

        @Override
        public void call() {

            try {
                showProgressBar();
                // The request takes the phone number, OTP, IP address, self token, username and
                // NIK from the activity's fields.
                OtpResp otpResp = new OtpResp();
                otpResp.setNohp(activity.no_hp);
                otpResp.setOtp(activity.otpEntriedByUser);
                otpResp.setIpaddress(activity.ipaddress_user);
                otpResp.setToken_sid_self(activity.tokenregister_user);
                otpResp.setUserName(activity.username);
                otpResp.setNik(activity.nik_user);
                // The stored new SIM id goes into simcardId and the activity's simcard_user into
                // simcardId_new; the password comes from shared preferences.
                otpResp.setSimcardId(sharedPrefMgr.getSimcardId_new());
                otpResp.setSimcardId_new(activity.simcard_user);
                otpResp.setPassword(sharedPrefMgr.getPassword());

                memberAPI_login.checkOTPSidNew(otpResp).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {

                        ResponseAPI<OtpResp> otpRespResponseAPI = response.body();

                        // With no body, the failure screen opens and the activity finishes; no
                        // toast is shown.
                        if (otpRespResponseAPI == null) {
                            closeProgressBar();
                            Intent intent = new Intent(activity, NotifUpdateGagal.class);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            // On success the success screen opens and this activity finishes
                            // without closing the progress bar first.
                            if (otpRespResponseAPI.isStatus()) {
                                Intent intent = new Intent(activity, NotifUpdateSukses.class);
                                activity.startActivity(intent);
                                activity.finish();

                            } else {
                                closeProgressBar();
                                // The failure screen opens whether or not a message is present;
                                // the message itself is never shown.
                                if (otpRespResponseAPI.getMessage() != null && !"".equals(otpRespResponseAPI.getMessage())) {
                                    Intent intent = new Intent(activity, NotifUpdateGagal.class);
                                    activity.startActivity(intent);
                                    activity.finish();

                                } else {
                                    Intent intent = new Intent(activity, NotifUpdateGagal.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                        closeProgressBar();
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast toast = Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });

            } catch (Exception e) {

                // Catches exceptions thrown while the OTP request is built or queued, such as from
                // the activity fields or preferences.
                if (activity_login != null) {
                    closeProgressBar();
                    Log.d(TAG, Log.getStackTraceString(e));
                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
