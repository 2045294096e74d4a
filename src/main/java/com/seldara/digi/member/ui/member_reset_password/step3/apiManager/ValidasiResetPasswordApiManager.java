/*
 * Submits the new password in a single request, with no separate access-token step, using the
 * general client built from the application context. call() encrypts the typed password and fills
 * an RCPassword with the activity's username, OTP, IP address and phone number. It sends that to
 * resetPasswordV2, and the callback routes the result to one of four handlers. On success, a
 * dialog's CLOSE button restarts LoginActivity in a new task; each error dialog finishes the
 * activity once OK is tapped.
 */
package com.seldara.digi.member.ui.member_reset_password.step3.apiManager;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.RCPassword;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_reset_password.step3.ResetPasswordInputBaruActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ValidasiResetPasswordApiManager extends BaseManager implements ApiManager {
    MemberAPI memberAPI;
    Retrofit retrofit;
    ResetPasswordInputBaruActivity activity;

    AlertDialog.Builder builder;

    public ValidasiResetPasswordApiManager(ResetPasswordInputBaruActivity activity) {
        super(activity);
        this.activity = activity;
        // baseActivity is inherited rather than declared here, and it can be used because
        // super(activity) has already run; the client is built from its application context.
        this.retrofit = APIClient.getClient(baseActivity.getApplicationContext());
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.builder = new AlertDialog.Builder(activity);
    }

    @Override
    public void call() {
        // The progress bar is shown before the try block, so it is already up even when building
        // the request fails.
        showProgressBar();
        try {
            RCPassword rc = new RCPassword();
            String encryptedPwd = null;
            try {
                // Encrypts the typed password with the library helper, so only ciphertext is
                // placed in the request.
                encryptedPwd = AESCrypt.encrypt(activity.inputbaru_password.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //ini menghilangkan new line dari hasil enkrip
            String enkrip = encryptedPwd.replace("\n", "");
            // Reads the activity's username field, not the mUserNameasli field that the
            // token-based manager uses, and sends no NIK.
            rc.setUserName(activity.username);
            rc.setPassword(enkrip);
            rc.setSimcardId(activity.getSimcardId());
            rc.setOldPassword("");
            rc.setOtp(activity.otp_value);
            rc.setIpaddress(activity.ip_address);
            rc.setNohp(activity.no_hp);
            rc.setPin("");

            Call<ResponseAPI<RCPassword>> call = memberAPI.resetPasswordV2(rc);

            call.enqueue(new Callback<ResponseAPI<RCPassword>>() {
                @Override
                public void onResponse(Call<ResponseAPI<RCPassword>> call, Response<ResponseAPI<RCPassword>> response) {
                    // Progress closes before branching, so each of the three outcomes below starts
                    // with the bar already hidden.
                    closeProgressBar();
                    ResponseAPI<RCPassword> responseApi = response.body();

                    // A body accepted by isResponseAPIValid is a success, any other non-null body
                    // is a business failure, and a null body counts as an empty response.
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

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        RCPassword rcPassword = (RCPassword) responseAPI.getContent();
        // The dialog shows the server's own message; unlike the token-based save, no shared
        // preferences are cleared before it appears.
        this.builder.setTitle("Informasi");
        this.builder.setMessage(responseAPI.getMessage());
        this.builder.setPositiveButton("CLOSE",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent movelogin = new Intent(activity, LoginActivity.class);
                        // The three flags start LoginActivity at the root of a fresh task, so Back
                        // cannot lead back into the reset flow.
                        movelogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(movelogin);
                        activity.finish();
                    }
                });
        this.builder.show();
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String responseMessage) {
        // A null or empty message falls back to the fixed apology text; any other server message
        // is shown as is.
        String message = (responseMessage == null || responseMessage.equals("")) ? "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!" : responseMessage;
        CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            // Every error dialog here finishes the activity after OK, so the user leaves the
            // new-password screen instead of retrying on it.
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            activity.finish();
        });
    }
}
