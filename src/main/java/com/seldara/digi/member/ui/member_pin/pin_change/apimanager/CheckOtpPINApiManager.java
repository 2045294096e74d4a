/*
 * Checks the OTP a member entered for a PIN change and, if it passes, hands off to
 * ChangePINKaryawanApiManager to submit the change. call() shows a progress bar and requests an
 * access token for the given url, user name and SIM card id. On success the token goes to the
 * inner CheckOtpChenge, which sends checkOTPBind a PINresp built from ChangePINOtpActivity, using
 * a client that carries the token. A valid reply goes to doProcessIfCallSuccessNew, which in this
 * class starts the change step at /members/submit_change_pin. Rejections, empty bodies and network
 * errors show this class's dialogs, and a message mentioning a block also triggers the activity's
 * silent logout.
 */
package com.seldara.digi.member.ui.member_pin.pin_change.apimanager;

import android.content.Context;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.ui.member_pin.pin_change.ChangePINOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckOtpPINApiManager extends BaseManager implements ApiManager {

    ChangePINOtpActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;
    /**
     * Path sent in the AccessToken request for the OTP check step.
     */
    String url;
    CommonAPI commonAPI;
    /**
     * Holds the change-step manager created by doProcessIfCallSuccessNew; it is replaced on each
     * accepted OTP.
     */
    ChangePINKaryawanApiManager ChangePINKaryawanApiManager;

    public CheckOtpPINApiManager(ChangePINOtpActivity activity,String url) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }


    @Override
    public void call() {
        // The bar shown here belongs to this manager; each token failure path closes it, while
        // success leaves it open into the OTP step.
        showProgressBar();
        try {
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(this.url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseApi = response.body();
                    // The token outcomes are no body (ATAN), success, a server message, or the
                    // ATMN fallback; only success continues.
                    if (responseApi == null) {
                        Toast.makeText(activity.getApplicationContext(),
                                "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.",
                                Toast.LENGTH_LONG).show();
                        closeProgressBar();
                    } else if (responseApi.isStatus()) {
                        doProcessIfCallSuccess(responseApi);
                    } else if(responseApi.getMessage() != null && !"".equals(responseApi.getMessage())) {
                        closeProgressBar();
                        String errorMsg = responseApi.getMessage();
                        Toast.makeText(activity.getApplicationContext(),
                                errorMsg,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity.getApplicationContext(),
                                "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.",
                                Toast.LENGTH_LONG).show();
                        closeProgressBar();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity.getApplicationContext(),
                            "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.",
                            Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while the token request is built or enqueued; the bar is
            // closed before the ATAE toast.
            closeProgressBar();
            if(activity != null) {
                Toast.makeText(activity.getApplicationContext(),
                        "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // A success status with null content stops here with code ATCN and closes the progress
        // bar.
        AccessToken resp = (AccessToken) responseAPI.getContent();
        if(resp != null) {
            // Get the access token.
            String access_token = resp.getPolice_access_token();
            new CheckOtpChenge(activity,access_token).call();
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN",
                    Toast.LENGTH_LONG).show();
            closeProgressBar();
        }
    }


    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        // Runs after the OTP is accepted: it builds a ChangePINKaryawanApiManager for the submit
        // path and calls it, so the change step requests a second access token of its own.
        String url = "/members/submit_change_pin";
        ChangePINKaryawanApiManager =
                new ChangePINKaryawanApiManager(activity, url);
        ChangePINKaryawanApiManager.call();
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // This fallback text is used when the server message is null or empty; for example, null
        // shows this default, while any non-empty message replaces it.
        String msg = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";

        if (message != null && !message.equals("")) {
            msg = message;
        }

        CommonDialog dialog = new CommonDialog(activity, msg);
        dialog.show();
        // Inside the lambda, this is the manager, so OK dismisses the inherited dialog field; no
        // other action follows.
        dialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // Fixed text shown when the OTP check returns no body.
        String msg = "Request tidak dikenali. Coba Beberapa Saat Lagi..!!";

        CommonDialog dialog = new CommonDialog(activity, msg);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        // Fixed text shown when the OTP call fails at the network level.
        String msg = "Cek Koneksi Anda. Coba Beberapa Saat Lagi..!!";

        CommonDialog dialog = new CommonDialog(activity, msg);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }

    /**
     * Second step: verifies the OTP, using the token from the first step.
     */
    private class CheckOtpChenge extends BaseManager
            implements ApiManager {
        ChangePINOtpActivity activity_login;
        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;
        SharedPreferenceTimerApi preferenceTimerApi;
        Context context_login;

        public CheckOtpChenge(ChangePINOtpActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            // The client is built from the application context and the token; the memberApi
            // assignment below replaces the enclosing manager's field.
            this.retrofit_login = ApiDigiClientPolice.buildClient(
                    context_login = activity.getApplicationContext(),
                    token_access
            );
            memberApi = retrofit_login.create(MemberAPI.class);
            // Replaces the activity's preference manager with a new one before call() reads the
            // user name, SIM card id, password and employee id from it.
            activity.sharedPrefMgr = new SharedPreferenceManager(activity);
        }

        @Override
        public void call() {
            String userName = activity.sharedPrefMgr.getUserName();
            String simcardId = activity.sharedPrefMgr.getSimcardId();
            try {
                // Fills the same fields as the change request sent later by
                // ChangePINKaryawanApiManager; the second setNohp writes the same value again.
                PINresp check_otp = new PINresp();
                check_otp.setUserName(activity.sharedPrefMgr.getUserName());
                check_otp.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                check_otp.setToken_change_pin(activity.tokenSend);
                check_otp.setOtp(activity.otpEntriedByUser);
                check_otp.setIpaddress(activity.ipaddress);
                check_otp.setNohp(activity.no_hp);
                check_otp.setPin(activity.pinNew);
                check_otp.setPassword(activity.sharedPrefMgr.getPassword());
                check_otp.setNohp(activity.no_hp);
                check_otp.setNik(activity.sharedPrefMgr.getEmployeeId());
                check_otp.setPin_old(activity.pinOld);
                memberApi.checkOTPBind(check_otp)
                        .enqueue(new Callback<ResponseAPI<PINresp>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                                // Unqualified closeProgressBar resolves to this inner manager's
                                // own, while onFailure below closes the enclosing manager's bar
                                // opened in call().
                                closeProgressBar();
                                ResponseAPI<PINresp> responseApi = response.body();
                                // Validity comes from the inherited isResponseAPIValid; a body
                                // that is present but not valid is treated as a business failure.
                                if (isResponseAPIValid(responseApi)) {
                                    doProcessIfCallSuccessNew(responseApi);
                                } else if (responseApi != null) {
                                    CheckOtpPINApiManager.this.doProcessIfCallReceivedBusinessFailed(responseApi.getMessage());
                                    // After the failure dialog, a message containing "terblokir"
                                    // or "Terblokir" also calls the activity's doSilentLogout. The
                                    // match is case-sensitive, so "TERBLOKIR" would not trigger
                                    // it.
                                    if(responseApi.getMessage() != null &&
                                            (responseApi.getMessage().contains("terblokir") ||
                                            responseApi.getMessage().contains("Terblokir"))) {
                                        activity.doSilentLogout();
                                    }
                                } else {
                                    // A null body shows the empty-response dialog.
                                    CheckOtpPINApiManager.this.doProcessIfCallGetEmptyResponse();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                                // A network failure closes the progress bar opened in call() and
                                // shows the connection dialog.
                                CheckOtpPINApiManager.this.closeProgressBar();
                                CheckOtpPINApiManager.this.doProcessIfCallGetException();
                            }
                        });
            } catch (Exception err) {
            }
        }
    }
}
