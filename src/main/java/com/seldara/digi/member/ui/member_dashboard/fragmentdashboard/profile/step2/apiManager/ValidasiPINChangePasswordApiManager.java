package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.RCPassword;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordPINActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Final save of a password change confirmed by PIN. Runs after CheckPINKaryawanChangePasswordApiManager
 * has accepted the PIN: sends the new password (encrypted), the stored old password and the PIN to
 * "api-members/members/changingpassword/v2", the same save as the OTP path with the PIN in place of
 * the OTP. On success the member is logged out to sign in again with the new password.
 */
public class ValidasiPINChangePasswordApiManager extends BaseManager implements ApiManager {

    ChangePasswordPINActivity activity;
    Retrofit retrofit;
    MemberAPI memberAPI;

    public ValidasiPINChangePasswordApiManager(ChangePasswordPINActivity activity) {
        super(activity);

        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(this.activity);
        memberAPI = retrofit.create(MemberAPI.class);
    }

    @Override
    public void call() {
        showProgressBar();

        try {
            // The new password travels encrypted like every stored password; line breaks of the
            // encrypted text are removed.
            String encryptedPwd = AESCrypt.encrypt(activity.password).replace("\n", "");

            RCPassword request = new RCPassword();
            request.setUserName(activity.sharedPrefMgr.getUserName());
            request.setPassword(encryptedPwd);
            // oldPassword is the stored (already encrypted) password handed on by the profile.
            request.setOldPassword(activity.oldPassword);
            request.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            request.setNik(activity.sharedPrefMgr.getEmployeeId());
            // No OTP on this path: the PIN just checked stands in for it.
            request.setOtp("");
            request.setIpaddress(activity.ipaddress == null ? "" : activity.ipaddress);
            request.setNohp(activity.no_hp);
            request.setPin(activity.str_pin_input);

            memberAPI.changePasswordV2(request).enqueue(new Callback<ResponseAPI<RCPassword>>() {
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
        CommonDialog commonDialog = new CommonDialog(activity, "Password PNMDigi berhasil di ganti. Silahkan Login Kembali.");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
            activity.doSilentLogout();
        });
    }

    /**
     * After OK this screen closes and the change starts over from the profile.
     */
    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        if (message == null || message.equals("")) {
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }

        CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });
    }
}
