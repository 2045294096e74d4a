/*
 * Logs an employee in after the OTP step by chaining two network calls and then choosing the next
 * screen. call() sends the stored user name, SIM card id and the constructor's url to
 * accessTokenV1bind. A successful reply's police access token is handed to the inner
 * CheckPINKaryawanApiManagerr, which sends user name, password, SIM card id and phone number to
 * checkPINKaryawanNew. A true status records a PIN time and opens the quick menu; a false status
 * opens PIN creation. Each earlier failure shows a toast or dialog and leaves the user on the
 * login screen.
 */
package com.seldara.digi.member.ui.member_login.step2.apiManager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;
import com.seldara.digi.member.ui.member_pin.pin_create.FormCreatePINActivity;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetStatusPINKaryawanLogin extends BaseManager implements ApiManager {
    public String TAG = "TEST";

    /**
     * Written by doProcessIfCallSuccessNew, while the request fields are read from the activity's
     * own sharedPrefMgr.
     */
    public SharedPreferenceManager sharedPrefMgr;
    Retrofit retrofit;
    MemberAPI memberApi;
    LoginOtpActivity activity;
    Context context;
    MemberRepository memberRepository;
    String url;

    public GetStatusPINKaryawanLogin(LoginOtpActivity activity, String url) {
        super(activity);
        this.activity = activity;
        context = activity;
        // This client carries no police token and serves only the token request; the inner manager
        // later points memberApi at a client built with that token.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberApi = retrofit.create(MemberAPI.class);
        this.sharedPrefMgr = new SharedPreferenceManager(activity);
        this.url = url;

    }
    @Override
    public void call() {

        // The try covers only building and enqueuing the request; the callbacks run later, outside
        // it, so their exceptions are not caught here.
        try {
            String noHpKt = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(noHpKt);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            // onResponse has four outcomes: no body, a true status that moves on to the PIN check,
            // a false status with a server message, and a false status without one.
            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // A null body covers a reply whose body could not be read as a ResponseAPI, as
                    // well as an empty reply.
                    if (responseAPI == null) {
                        String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.";
                        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                        String message = responseAPI.getMessage();
                        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.";
                        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.";
                    Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            if (activity != null) {
                // Each failure point shows the same text with its own code, so the toast tells
                // which step failed.
                String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.";
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The content is the token reply; its police access token is what authorises the second
        // call.
        AccessToken accessTokenPolice = (AccessToken) responseAPI.getContent();
        if (accessTokenPolice != null) {
            // The second request is sent only after the token has arrived, because the inner
            // manager builds its client from that token.
            new CheckPINKaryawanApiManagerr(activity, accessTokenPolice.getPolice_access_token()).call();
        }else {
            String message = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN";
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from the inner manager when the PIN check returns a true status.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        String expTimee="";
        // The pattern is day-month-year with a 24-hour time, and it uses the device's default time
        // zone.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = new Date();
        expTimee=dateFormat.format(date);

        ToastActivity.toastSuksesNya("PIN PNMDigi terkonfirmasi.", activity, activity.getLayoutInflater());
        // The formatted current time is stored as exp_pin, recording when the PIN check succeeded.
        sharedPrefMgr.setExp_pin(expTimee);
        sharedPrefMgr.setFCMToken("");
        Intent intent = new Intent(activity, QuickMenuActivity.class);
        // NEW_TASK with CLEAR_TASK empties the existing task, so QuickMenuActivity becomes the
        // root and Back cannot return to the login screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();

    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // The dialog closes itself when the user presses OK, leaving the user on the login screen.
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> commonDialog.dismiss());
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> commonDialog.dismiss());
    }

    /**
     * Runs the PIN check with a client authorised by the police access token from the first call.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {
        LoginOtpActivity activity_login;
        AttendanceAPI attendanceAPI;
        Retrofit retrofit_login;
        Context context_login;
        public CheckPINKaryawanApiManagerr(LoginOtpActivity activity_login, String policeAccessToken) {
            super(activity_login);
            this.activity_login = activity_login;
            // The client is built from the application context and the token passed in by
            // doProcessIfCallSuccess.
            retrofit_login = ApiDigiClientPolice.buildClient(activity_login.getApplicationContext(), policeAccessToken);
            context_login = activity_login.getApplicationContext();
            // This assigns the outer class's memberApi, so from here on the outer field uses the
            // token-bearing client.
            memberApi = retrofit_login.create(MemberAPI.class);
        }

        @Override
        public void call() {
            String userName = activity.sharedPrefMgr.getUserName();
            String simcardId = activity.sharedPrefMgr.getSimcardId();

            try {

                // The progress bar is closed on every outcome: response, failure, and an exception
                // while the request is built.
                showProgressBar();
                PINresp pINresp = new PINresp();
                pINresp.setUserName(activity.sharedPrefMgr.getUserName());
                pINresp.setPassword(activity.sharedPrefMgr.getPassword());
                pINresp.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                pINresp.setPhone(activity.sharedPrefMgr.getNoHp());

                memberApi.checkPINKaryawanNew(pINresp).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        closeProgressBar();
                        ResponseAPI<PINresp> responseAPI = response.body();

                        // With no body, nothing is known about the PIN, so the user stays on the
                        // screen and sees a dialog.
                        if (responseAPI == null) {
                            doProcessIfCallGetEmptyResponse();
                        } else if (responseAPI.isStatus()) {
                            doProcessIfCallSuccessNew(responseAPI);
                        } else {
                            // A false status sends the user to create a PIN, again clearing the
                            // task so the login screens are dropped.
                            Intent intent_toFormPin = new Intent(activity, FormCreatePINActivity.class);
                            intent_toFormPin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent_toFormPin);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        closeProgressBar();
                        doProcessIfCallGetException();
                    }
                });

            } catch (Exception e) {
                closeProgressBar();
                doProcessIfCallGetEmptyResponse();
            }
        }
    }
}
