/*
 * Checks the PIN the user entered on the change-password PIN screen, in two network stages. call()
 * first asks for an access token, sending the stored user name, the SIM card id and the URL given
 * to the constructor. A successful reply with content creates the inner manager with the returned
 * police access token. That manager builds a token-bound client and sends the stored credentials
 * together with the typed PIN. On success it hands control to the PIN validation manager through
 * doProcessIfCallSuccessNew. Token-stage failures show toasts carrying short codes; PIN-stage
 * failures use the outer dialogs, or a toast with an optional silent logout.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.apiManager;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.baseapi.BaseManagerPin;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordPINActivity;
import com.seldara.digi.member.ui.member_login.step3.SaveMemberToRepositoryTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckPINKaryawanChangePasswordApiManager extends BaseManagerPin implements ApiManager {

    ChangePasswordPINActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;

    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";

    SaveMemberToRepositoryTask saveMemberTask;
    public SharedPreferenceManager sharedPrefMgr;
    private MemberRepository memberRepository;
    ValidasiPINChangePasswordApiManager validasiPINChangePasswordApiManager;
    /**
     * Endpoint value passed in by the caller and sent unchanged in the access-token request.
     */
    String url;

    public CheckPINKaryawanChangePasswordApiManager(ChangePasswordPINActivity activity, String url) {
        super(activity);
        this.activity = activity;
        // The token request goes through the helper client. The PIN request later uses a separate
        // client built with the returned token.
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
        this.validasiPINChangePasswordApiManager = new ValidasiPINChangePasswordApiManager(activity);
    }

    @Override
    public void call() {
        this.showProgressBar();

        try {
            String oku = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(this.url);
            accessToken.setUserName(oku);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            memberApi.accessTokenV1bind
                    (accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    closeProgressBar();
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    // Each failure branch of the token request shows the same text with its own
                    // code: null body, empty message, network failure, request-building exception
                    // or missing content. A reported code therefore tells which branch ran.
                    if (responseAPI == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        if (responseAPI.getMessage() == null || "".equals(responseAPI.getMessage())) {
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                        } else {
                            String message = responseAPI.getMessage();
                            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception ex) {
            closeProgressBar();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();

        // A successful status with no content object still ends in a failure toast. The inner
        // manager is created only when a token object exists.
        if (accessToken != null) {
            new CheckPINKaryawanApiManagerr(activity, accessToken.getPolice_access_token()).call();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Non-static inner class, so it can read the outer activity and reassign the outer memberApi
     * field. It extends BaseManager, so its showProgressBar and closeProgressBar act on its own
     * progress bar rather than the outer one.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {

        Retrofit retrofitLogin;
        AttendanceAPI attendanceAPI;
        SharedPreferenceTimerApi preferenceTimerApi;
        ChangePasswordPINActivity activityLogin;
        Context contextLogin;

        public CheckPINKaryawanApiManagerr(ChangePasswordPINActivity activity, String token) {
            super(activity);

            this.activityLogin = activity;
            this.contextLogin = activity.getApplicationContext();

            retrofitLogin = ApiDigiClientPolice.buildClient(contextLogin, token);
            // Assigns the outer class's memberApi, replacing the token-request client. Later calls
            // to the outer call() then also go through this token-bound client.
            memberApi = retrofitLogin.create(MemberAPI.class);

            // Replaces the activity's preference manager with a new one before call() reads the
            // values of getUserName, getPassword, getSimcardId, getNik and getNoHp from it.
            CheckPINKaryawanChangePasswordApiManager.this.activity.sharedPrefMgr = new SharedPreferenceManager(activity);
        }

        @Override
        public void call() {
            String oku = activity.sharedPrefMgr.getUserName();
            String simcardId = activity.sharedPrefMgr.getSimcardId();

            try {
                showProgressBar();

                PINresp request = new PINresp();

                request.setUserName(activity.sharedPrefMgr.getUserName());
                request.setPassword(activity.sharedPrefMgr.getPassword());
                request.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                request.setNik(activity.sharedPrefMgr.getNik());
                // Only the PIN comes from the screen; every other request field is read from
                // stored preferences.
                request.setPin(activity.str_pin_input);
                request.setNohp(activity.sharedPrefMgr.getNoHp());

                memberApi.checkPINLoginKaryawanNew(request).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    private Dialog dialog;

                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        closeProgressBar();

                        ResponseAPI<PINresp> result = response.body();

                        // Qualified with the outer this so the outer manager's dialog handler
                        // runs, not a same-named method reachable through the inner class's own
                        // supertypes.
                        if (result == null) {
                            CheckPINKaryawanChangePasswordApiManager.this.doProcessIfCallGetEmptyResponse();

                        } else if (result.isStatus()) {
                            doProcessIfCallSuccessNew(result);

                        } else {
                            // A rejected PIN clears the input field and shows the server message.
                            // The logout test here matches only the capitalized "Terblokir",
                            // whereas the OTP check also accepts the lowercase form.
                            activity.pin_input.setText("");
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                            if (result.getMessage() != null && result.getMessage().contains("Terblokir"
                            )) {
                                activity.doSilentLogout();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        closeProgressBar();
                        CheckPINKaryawanChangePasswordApiManager.this.doProcessIfCallGetException();
                    }
                });
            } catch (Exception mex) {
            }
        }
    }

    /**
     * Reached only from the inner manager's success branch. It starts the PIN validation manager
     * created once in the constructor.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        Date currentTime = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String timee = df.format(currentTime);

        validasiPINChangePasswordApiManager.call();
    }

    /**
     * Used by the inner manager when the body is missing. OK only dismisses the dialog, so the PIN
     * screen stays open.
     */
    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });

    }

    /**
     * Shown by the inner manager when the PIN request fails at the network level. The dialog only
     * dismisses on OK.
     */
    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });

    }
}
