/*
 * Verifies a PIN through two chained requests. call() shows progress and sends the username, SIM
 * id and endpoint path to accessTokenV1bind. A successful response's police access token goes to
 * the inner CheckPINKaryawanApiManagerr, which builds a client with that token and sends the
 * stored credentials and the activity's str_pin_input to checkPINLoginKaryawanNew. When the PIN is
 * accepted, doProcessIfCallSuccessNew returns it through the activity's result and finishes the
 * activity. When it is rejected, the field is cleared and the message is shown, and a message
 * containing "Terblokir" triggers the activity's logout.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.pinSahabatDigi.apiManager;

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
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.pinSahabatDigi.SahabatDigiPINActivity;
import com.seldara.digi.member.ui.member_login.step3.SaveMemberToRepositoryTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckPINKaryawanSahabatDigiApiManager extends BaseManagerPin implements ApiManager {

    private MemberRepository memberRepository;
    SaveMemberToRepositoryTask saveMemberTask;
    /**
     * The owning screen; both stages read its preferences and PIN snapshot, and the success path
     * sets its result and finishes it.
     */
    SahabatDigiPINActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;
    public SharedPreferenceManager
            sharedPrefMgr;
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    /**
     * Sent as a field of the AccessToken request body, for example "/members/auth_pin" from the
     * activity.
     */
    String url;
    public CheckPINKaryawanSahabatDigiApiManager(SahabatDigiPINActivity activity, String url) {
        super(activity);
        this.activity = activity;

        retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        // Each path below closes this progress bar: both callbacks and the catch block.
        this.showProgressBar();
        try {
            String userName = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {


                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call,
                                       Response<ResponseAPI<AccessToken>> response) {

                    closeProgressBar();
                    ResponseAPI<AccessToken> rsp = response.body();
                    // Retrofit leaves the body null for unsuccessful HTTP responses, and that case
                    // is reported with code ATAN.
                    if (rsp == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    } else {
                        if (rsp.isStatus()) {
                            doProcessIfCallSuccess(rsp);
                        } else if (rsp.getMessage() != null && !"".equals(rsp.getMessage())) {
                            String errMsg = rsp.getMessage();
                            Toast.makeText(activity.getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception exception) {
            closeProgressBar();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accToken = (AccessToken) responseAPI.getContent();
        if (accToken != null) {
            String access_token = accToken.getPolice_access_token();

            new CheckPINKaryawanApiManagerr(activity, access_token).call();

        } else {
            Toast.makeText(activity.getApplicationContext(),
                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the PIN back to the launching activity under the key "pin", with empty "ipaddress" and
     * "otp" extras, and then finishes the activity.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI ResponseAPI) {

        String dateString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        String otp = "";
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ipaddress", "");
        returnIntent.putExtra("otp", otp);
        returnIntent.putExtra("pin", activity.str_pin_input);
        activity.setResult(Activity.RESULT_OK,returnIntent);
        activity.finish();
    }


    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity,
                "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity,
                "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());

    }

    /**
     * An inner class, so it can use the outer manager's activity, memberApi and exception dialog.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager{

        AttendanceAPI attendanceAPI;
        SharedPreferenceTimerApi preferenceTimerApi;
        Context context_login;
        Retrofit retrofit_login;
        SahabatDigiPINActivity activity_login;

        public CheckPINKaryawanApiManagerr(SahabatDigiPINActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;

            context_login = activity.getApplicationContext();

            // Built with the token from the first stage, so the PIN request carries that token.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);

            memberApi = retrofit_login.create(MemberAPI.class);

            // Replaces the activity's preference manager with a new instance before call() reads
            // from it.
            activity.sharedPrefMgr = new SharedPreferenceManager(activity_login);
        }

        public void call() {

            String userName = activity.sharedPrefMgr.getUserName();

            String simcarid = activity.sharedPrefMgr.getSimcardId();


            try {

                this.showProgressBar();

                PINresp _req = new PINresp();

                _req.setUserName(activity.sharedPrefMgr.getUserName());
                _req.setPassword(activity.sharedPrefMgr.getPassword());
                _req.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                _req.setNik(activity.sharedPrefMgr.getNik());
                // Uses the PIN snapshot taken in checkPINKaryawan, not the live text of the field.
                _req.setPin(activity.str_pin_input);
                _req.setNohp(activity.sharedPrefMgr.getNoHp());
                memberApi.checkPINLoginKaryawanNew(_req).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    private Dialog dialog;

                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {

                        closeProgressBar();

                        ResponseAPI<PINresp> rsp = response.body();

                        // A null body is shown through the outer manager's connection dialog.
                        if (rsp == null) {
                            doProcessIfCallGetException();
                            return;
                        }

                        if (!rsp.isStatus()) {
                            // Clearing the field lets the user type again; the text watcher sees
                            // length zero, so it does not start another check.
                            activity.pin_input.setText("");

                            Toast.makeText(activity, rsp.getMessage(), Toast.LENGTH_LONG).show();

                            String card = rsp.getMessage();

                            // A blocked account forces a logout
                            if (card != null && card.contains("Terblokir")) {
                                activity.doSilentLogout();
                            }
                        } else {
                            // Only an accepted PIN returns a result to the caller.
                            doProcessIfCallSuccessNew(rsp);

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {

                        closeProgressBar();

                        // Explicitly calls the outer manager's handler, whose dialog dismisses the
                        // outer dialog field.
                        CheckPINKaryawanSahabatDigiApiManager.this.doProcessIfCallGetException();
                    }
                });

            } catch (Exception exception) {

            }

        }
    }

}
