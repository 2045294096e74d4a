/*
 * Resets a member's password through two chained network calls started from the new-password
 * screen. call() first asks for an access token, sending the stored URL, the username and the SIM
 * card id. When a token arrives, doProcessIfCallSuccess passes it to the inner
 * SaveResetPasswordApiManager, whose client is built with that token. That inner manager sends the
 * encrypted new password together with the OTP, NIK, IP address and phone number read from the
 * activity. A successful save clears shared preferences and sends the user back to login in a
 * fresh task.
 */
package com.seldara.digi.member.ui.member_reset_password.step3.apiManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.RCPassword;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_reset_password.step3.ResetPasswordInputBaruActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenSaveResetPwdApiManager extends BaseManager implements ApiManager {
    MemberAPI memberAPI;
    Retrofit retrofit;
    Context context;
    ResetPasswordInputBaruActivity activity;
    /**
     * Sent as the url field of the token request body; the token client itself is built without
     * it.
     */
    String url;

    public ReqAccessTokenSaveResetPwdApiManager(ResetPasswordInputBaruActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // The token request uses the helper's shared client, because no token exists yet; the save
        // stage builds its own client around the token.
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            showProgressBar();
            // The username comes from the activity's mUserNameasli field, and the save stage reads
            // the same field, so both requests name the same account.
            String username = activity.mUserNameasli;

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(this.url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(activity.getSimcardId());

            Call<ResponseAPI<AccessToken>> call = memberAPI.accessTokenV1(accessToken);

            // enqueue runs the request asynchronously, so call() returns at once and the outcome
            // is handled only in the callbacks below.
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {

                    ResponseAPI<AccessToken> responseApi = response.body();

                    // Retrofit gives a null body for non-2xx or unparsable responses; that case
                    // closes the progress bar and shows the fixed fallback toast.
                    if (responseApi == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    } else {
                        // Only the status flag decides success here; whether the token content is
                        // present is checked afterwards in doProcessIfCallSuccess.
                        if (responseApi.isStatus()) {
                            doProcessIfCallSuccess(responseApi);

                        } else {
                            closeProgressBar();
                            String message = null;
                            // A server message that is neither null nor empty is shown unchanged;
                            // otherwise the fallback toast is used, so an empty string never
                            // becomes a blank toast.
                            if (responseApi.getMessage() != null && !"".equals(responseApi.getMessage())) {
                                message = responseApi.getMessage();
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
        } catch (Exception ex) {
            // Any exception thrown while building or enqueuing the request is reported with the
            // same fallback toast instead of being propagated.
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // A successful status with null content still counts as a failure and ends in the fallback
        // toast.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // Progress is closed before the save stage starts, because that stage shows its own
            // progress bar in its call().
            closeProgressBar();
            // Only police_access_token is passed on, and it becomes the credential of the save
            // stage's client.
            SaveResetPasswordApiManager apiManager = new SaveResetPasswordApiManager(activity, accessToken.getPolice_access_token());
            apiManager.call();
        } else {
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A non-static inner class, so it can reach the outer manager's activity through the qualified
     * this; it is only created once a token has been obtained.
     */
    public class SaveResetPasswordApiManager extends BaseManager implements ApiManager {
        MemberAPI memberAPI;
        Retrofit retrofit;
        Context context;
        ResetPasswordInputBaruActivity activity;
        SharedPreferenceManager sharedPrefMgr;
        AlertDialog.Builder builder;

        public SaveResetPasswordApiManager(ResetPasswordInputBaruActivity activity, String accessToken) {
            super(activity);
            this.activity = activity;
            this.context = activity.getApplicationContext();
            // Each instance builds a new client bound to the token from the first stage, so a save
            // always uses the token it was constructed with.
            this.retrofit = ApiDigiClientPolice.buildClient(this.context, accessToken);
            this.memberAPI = retrofit.create(MemberAPI.class);
            this.sharedPrefMgr = new SharedPreferenceManager(activity);
            this.builder = new AlertDialog.Builder(activity);
        }

        @Override
        public void call() {
            showProgressBar();
            try {
                RCPassword rc = new RCPassword();
                String encryptedPwd = null;
                try {
                    // Encrypts the typed new password with the library helper, so only ciphertext
                    // goes into the request.
                    encryptedPwd = AESCrypt.encrypt(activity.inputbaru_password.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //ini menghilangkan new line dari hasil enkrip
                String enkrip = encryptedPwd.replace("\n", "");
                rc.setUserName(ReqAccessTokenSaveResetPwdApiManager.this.activity.mUserNameasli);
                rc.setPassword(enkrip);
                rc.setSimcardId(activity.getSimcardId());
                // The old password and PIN are sent as empty strings; identity is carried by the
                // OTP, NIK, IP address and phone number set below.
                rc.setOldPassword("");
                rc.setNik(activity.nik_user);
                rc.setOtp(activity.otp_value);
                rc.setIpaddress(activity.ip_address);
                rc.setNohp(activity.no_hp);
                rc.setPin("");

                // Unlike the single-request manager's resetPasswordV2, this goes to
                // resetPasswordMemberV2New and includes the NIK.
                Call<ResponseAPI<RCPassword>> call = memberAPI.resetPasswordMemberV2New(rc);

                call.enqueue(new Callback<ResponseAPI<RCPassword>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<RCPassword>> call, Response<ResponseAPI<RCPassword>> response) {
                        // Progress closes before branching, so all three outcomes below start with
                        // the bar already hidden.
                        closeProgressBar();
                        ResponseAPI<RCPassword> responseApi = response.body();

                        // There are three outcomes: a body accepted by isResponseAPIValid is a
                        // success, any other non-null body is a business failure carrying the
                        // server message, and a null body counts as an empty response.
                        if (isResponseAPIValid(responseApi)) {
                            doProcessIfCallSuccess(responseApi);
                        } else if (responseApi != null) {
                            doProcessIfCallReceivedBusinessFailed(responseApi.getMessage());
                        } else {
                            doProcessIfCallGetEmptyResponse();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<RCPassword>> call, Throwable t) {
                        doProcessIfCallGetException();
                    }
                });
            } catch (Exception e) {
                if (activity != null) {
                    closeProgressBar();
                }
            }
        }

        @Override
        public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
            RCPassword rcPassword = (RCPassword) responseAPI.getContent();
            // Everything held by SharedPreferenceManager is cleared before the dialog appears, so
            // the login screen starts from empty preferences.
            sharedPrefMgr.clear();

            this.builder.setTitle("Informasi");
            this.builder.setMessage(responseAPI.getMessage());
            this.builder.setPositiveButton("CLOSE",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent movelogin = new Intent(ReqAccessTokenSaveResetPwdApiManager.this.activity, LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK removes the whole back stack, so Back on
                            // the login screen cannot return to the reset screens; finish() also
                            // closes the current activity.
                            movelogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            ReqAccessTokenSaveResetPwdApiManager.this.activity.startActivity(movelogin);
                            ReqAccessTokenSaveResetPwdApiManager.this.activity.finish();
                        }
                    });

            this.builder.show();

        }

        @Override
        public void doProcessIfCallReceivedBusinessFailed(String responseMessage) {
            // A null or empty server message falls back to a fixed apology text. For example, ""
            // shows the default, while "OTP expired" is shown unchanged.
            String message = (responseMessage == null || responseMessage.equals("")) ? "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!" : responseMessage;
            CommonDialog commonDialog = new CommonDialog(ReqAccessTokenSaveResetPwdApiManager.this.activity, message);
            commonDialog.show();
            // The OK action only dismisses this.dialog and leaves the reset screen open, so the
            // user can try again; the single-request manager finishes the activity instead.
            commonDialog.setCommonDialogAfterOkInterface(() -> {
                this.dialog.dismiss();
            });
        }

        @Override
        public void doProcessIfCallGetEmptyResponse() {
            CommonDialog commonDialog = new CommonDialog(ReqAccessTokenSaveResetPwdApiManager.this.activity, "Request tidak dikenali");
            commonDialog.show();
            commonDialog.setCommonDialogAfterOkInterface(() -> {
                this.dialog.dismiss();
            });

        }

        @Override
        public void doProcessIfCallGetException() {
            // Transport failures from onFailure end here with a connection-check dialog, and the
            // screen stays open as on the other error paths.
            CommonDialog commonDialog = new CommonDialog(ReqAccessTokenSaveResetPwdApiManager.this.activity, "Cek Koneksi Anda");
            commonDialog.show();
            commonDialog.setCommonDialogAfterOkInterface(() -> {
                this.dialog.dismiss();
            });
        }
    }

}
