package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager;

import android.app.Activity;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.RCPassword;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Final save of a password change, once the member's OTP or PIN has been accepted: sends the new
 * password (encrypted), the stored old password and the confirmation to
 * "api-members/members/changingpassword/v2". On success the member is logged out to sign in again
 * with the new password. Subclasses fill the request from their screen and log out through it.
 */
public abstract class ValidasiChangePasswordApiManagerBase extends BaseManager implements ApiManager {

    Retrofit retrofit;
    MemberAPI memberAPI;

    protected ValidasiChangePasswordApiManagerBase(Activity activity) {
        super(activity);

        retrofit = ApiDigiClient.buildClient(activity);
        memberAPI = retrofit.create(MemberAPI.class);
    }

    /** The request as the screen fills it, read when the call starts. */
    protected abstract RCPassword buildRequest() throws Exception;

    /** Logs the member out through the screen. */
    protected abstract void doSilentLogout();

    /**
     * The part both confirmations fill alike: user name, SIM card, NIK and phone number from the
     * screen, the new password and the stored (already encrypted) old password handed on by the
     * profile.
     */
    protected RCPassword newRequest(String password, String oldPassword, SharedPreferenceManager sharedPrefMgr, String noHp) throws Exception {
        // The new password travels encrypted like every stored password; line breaks of the
        // encrypted text are removed.
        String encryptedPwd = AESCrypt.encrypt(password).replace("\n", "");

        RCPassword request = new RCPassword();
        request.setUserName(sharedPrefMgr.getUserName());
        request.setPassword(encryptedPwd);
        request.setOldPassword(oldPassword);
        request.setSimcardId(sharedPrefMgr.getSimcardId());
        request.setNik(sharedPrefMgr.getEmployeeId());
        request.setNohp(noHp);
        return request;
    }

    @Override
    public void call() {
        showProgressBar();

        try {
            memberAPI.changePasswordV2(buildRequest()).enqueue(new Callback<ResponseAPI<RCPassword>>() {
                @Override
                public void onResponse(Call<ResponseAPI<RCPassword>> call, Response<ResponseAPI<RCPassword>> response) {
                    closeProgressBar();

                    ResponseAPI<RCPassword> responseAPI = response.body();

                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);

                    } else if (responseAPI != null) {
                        doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());

                    } else {
                        doProcessIfCallGetEmptyResponse();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<RCPassword>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception e) {
            closeProgressBar();
            doProcessIfCallGetException();
        }
    }

    /**
     * The old session holds the old password, so after OK the member is logged out and signs in
     * again.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        CommonDialog commonDialog = new CommonDialog(baseActivity, "Password PNMDigi berhasil di ganti. Silahkan Login Kembali.");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
            doSilentLogout();
        });
    }

    /**
     * After OK this screen closes and the change starts over from the profile (an OTP has been
     * used by then).
     */
    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        if (message == null || message.equals("")) {
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }

        CommonDialog commonDialog = new CommonDialog(baseActivity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
            baseActivity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(baseActivity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(baseActivity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });
    }
}
