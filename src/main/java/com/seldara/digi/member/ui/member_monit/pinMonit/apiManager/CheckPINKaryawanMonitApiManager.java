/*
 * Verifies a PIN in two chained network calls for MonitPINActivity. call() first requests an
 * access token using the stored user name, SIM card id and the given path. On success,
 * doProcessIfCallSuccess builds the inner manager with a Retrofit client that carries that token,
 * and the inner manager posts the PIN with stored credentials. An accepted PIN is returned to the
 * activity's caller as RESULT_OK with a "pin" extra, and the activity is finished. A rejection
 * clears the input and shows the server message, and logs the user out when the message contains
 * "Terblokir".
 */
package com.seldara.digi.member.ui.member_monit.pinMonit.apiManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.seldara.digi.member.ui.member_login.step3.SaveMemberToRepositoryTask;
import com.seldara.digi.member.ui.member_monit.pinMonit.MonitPINActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckPINKaryawanMonitApiManager extends BaseManagerPin implements ApiManager {
    /**
     * First created from the default client, then replaced by the inner manager with one built on
     * the token client; the PIN request uses the replacement.
     */
    MemberAPI memberApi;
    Retrofit retrofit;
    SaveMemberToRepositoryTask saveMemberTask;
    public SharedPreferenceManager sharedPrefMgr;
    String url;
    private MemberRepository memberRepository;

    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";

    MonitPINActivity activity;
    public CheckPINKaryawanMonitApiManager(MonitPINActivity activity, String url) {
        super(activity);
        this.activity = activity;

        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url = url;

    }

    @Override
    public void call() {
        // Shown before the try block so the catch branch can close it on a synchronous failure.
        showProgressBar();
        try {
            String userName = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(this.url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            Call<ResponseAPI<AccessToken>> call = memberApi.accessTokenV1bind(accessToken);
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    closeProgressBar();
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    // Retrofit returns a null body for non-2xx responses, and those land here.
                    // Each failure branch shows its own code suffix so the point of failure can be
                    // told apart.
                    if (responseAPI == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN." , Toast.LENGTH_LONG).show();

                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        // The server message is shown when it is non-null and non-empty; otherwise
                        // the generic text with suffix ATMN is shown.
                        if(responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            String message = responseAPI.getMessage();
                            Toast.makeText(activity.getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN." , Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF." , Toast.LENGTH_LONG).show();

                }
            });
        } catch (Exception e) {
            closeProgressBar();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE." , Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // A successful status with no content still counts as a failure and shows suffix ATCN.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if(accessToken != null) {
            new CheckPINKaryawanApiManagerr(activity, accessToken.getPolice_access_token()).call();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN" , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Non-static so it can reach the outer activity, memberApi and the outer dialog handlers; it
     * extends BaseManager rather than BaseManagerPin.
     */
    private class CheckPINKaryawanApiManagerr extends com.seldara.digi.common.baseapi.BaseManager implements ApiManager {

        Retrofit retrofit_login;
        Context context_login;
        SharedPreferenceTimerApi preferenceTimerApi;
        MonitPINActivity activity_login;
        AttendanceAPI attendanceAPI;

        public CheckPINKaryawanApiManagerr(MonitPINActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;

            context_login = activity.getApplicationContext();
            // The token from the first call is handed to the client builder, so the PIN request is
            // sent with it.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            memberApi = retrofit_login.create(MemberAPI.class);
            // Replaces the activity's preference manager with a fresh instance before the values
            // below are read from it.
            activity.sharedPrefMgr = new SharedPreferenceManager(activity);

        }

        @Override
        public void call() {

            String nik = activity.sharedPrefMgr.getUserName();
            String nohp = activity.sharedPrefMgr.getSimcardId();
            try {
                showProgressBar();
                PINresp pinresp = new PINresp();
                pinresp.setUserName(activity.sharedPrefMgr.getUserName());
                pinresp.setPassword(activity.sharedPrefMgr.getPassword());
                pinresp.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                pinresp.setNik(activity.sharedPrefMgr.getNik());
                // Uses the snapshot taken in checkPINKaryawan, not the field's current text.
                pinresp.setPin(activity.str_pin_input);
                pinresp.setNohp(activity.sharedPrefMgr.getNoHp());

                memberApi.checkPINLoginKaryawanNew(pinresp).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    private Dialog dialog;

                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        closeProgressBar();

                        ResponseAPI<PINresp> responseAPI = response.body();
                        // A null body goes to the outer empty-response dialog instead of a toast.
                        if (responseAPI == null) {
                            CheckPINKaryawanMonitApiManager.this.doProcessIfCallGetEmptyResponse();
                            return;
                        }
                        if(responseAPI.isStatus()) {
                            doProcessIfCallSuccessNew(responseAPI);
                        } else {
                            // Clearing the field resets it for a new attempt; the resulting length
                            // of 0 does not trigger another check.
                            activity.pin_input.setText("");
                            Toast.makeText(activity, responseAPI.getMessage(), Toast.LENGTH_LONG).show();
                            // The substring test is case-sensitive; a rejection whose message
                            // contains "Terblokir" also signs the user out and restarts at
                            // StartedPage.
                            if (responseAPI.getMessage() != null && responseAPI.getMessage().contains("Terblokir")) {
                                activity.doSilentLogout();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        closeProgressBar();
                        doProcessIfCallGetException();
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the PIN to whoever started the activity for a result; the "ipaddress" and "otp"
     * extras are always empty strings.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI ResponseAPI) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date now = new Date();

        Intent data = new Intent();

        data.putExtra("ipaddress", "");
        data.putExtra("otp", "");
        data.putExtra("pin", activity.str_pin_input);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();

    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // Pressing OK only dismisses the dialog; the user stays on the PIN screen and can try
        // again.
        CommonDialog notifFailed = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        notifFailed.show();
        notifFailed.setCommonDialogAfterOkInterface(() -> notifFailed.dismiss());
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog notifFailed = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        notifFailed.show();
        notifFailed.setCommonDialogAfterOkInterface(() -> notifFailed.dismiss());
    }

}
