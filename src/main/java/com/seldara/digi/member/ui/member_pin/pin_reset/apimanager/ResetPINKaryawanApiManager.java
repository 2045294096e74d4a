/*
 * Completes a forgotten-PIN reset in two chained requests and then logs the user out. call() asks
 * the member API for an access token tied to the given url, user name and SIM card id. On success,
 * doProcessIfCallSuccess builds the inner GetPinKaryawamApiManagerr with the returned police
 * token. Its call() posts the user's OTP, the new PIN, and the token and IP address that the
 * OTP-sending step stored on ResetPINOtpActivity. The progress bar shown by the outer call() stays
 * open across both requests until a branch ends the chain, and a successful reset leads through a
 * dialog to doSilentLogout.
 */
package com.seldara.digi.member.ui.member_pin.pin_reset.apimanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_pin.pin_reset.ResetPINOtpActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ResetPINKaryawanApiManager  extends BaseManager implements ApiManager {
    public static int TIMEOUT_COUNTER = 3000;
    ResetPINOtpActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;
    String url;
    private final static String IMAGE_DIRECTORY = "/M2Pay/Images";
    private final static String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final int FINAL_COUNTER = 1000;
    private PINresp PINresp;
    public CountDownTimer countDownTimer;
    private MemberRepository memberRepository;
    Intent intent;
    boolean isTimerStoped = false;
    /**
     * url is never requested directly; it is only passed as a field of the access-token request
     * built in call().
     */
    public ResetPINKaryawanApiManager(ResetPINOtpActivity activity , String url) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        showProgressBar();
        try {
            // User name and SIM card id are read from shared preferences when call() runs, not
            // when the manager is built.
            String userName = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    // Each failure branch closes the progress bar and toasts the same text with
                    // its own code suffix: ATAN for no body, ATMN for a failed status without a
                    // message, ATAF for a transport failure, ATAE for an exception while sending,
                    // and ATCN for a token response without content.
                    if (responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    }else if (responseAPI.isStatus()){
                        doProcessIfCallSuccess(responseAPI);

                    }else{
                        closeProgressBar();
                        // The server message is shown as-is only when it is non-null and
                        // non-empty; otherwise the generic network text with the ATMN suffix is
                        // shown.
                        if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            String message = responseAPI.getMessage();
                            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();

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

        } catch (Exception e) {
            // The toast needs the activity, so this branch does nothing when it is null.
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();

            }
        }
    }
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // The police access token from the first response authenticates the second request;
            // the inner manager builds its own client from it.
            GetPinKaryawamApiManagerr apiManager = new GetPinKaryawamApiManagerr(activity,accessToken.getPolice_access_token());
            apiManager.call();
        }else{
            // A true status with no content is treated as a failure: the chain stops here and the
            // progress bar is closed.
            closeProgressBar();
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reached from the inner reset callback after a true status. The change-PIN pop-up flag is
     * saved as an empty string, and logout waits until the user confirms the dialog, so the
     * session is not torn down while the success message is still on screen.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        closeProgressBar();
        activity.sharedPrefMgr.setPopUpChangePINStatus("");
        CommonDialog commonDialog;
        commonDialog = new CommonDialog(activity, "PIN PNMDigi berhasil di ganti. Silahkan Login Kembali.");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
            doSilentLogout();
        });

    }
    public void doSilentLogout() {

        try {
            // Client info and token are cleared synchronously, before the background task is
            // started.
            TokenManager tokenManager = new TokenManager(activity);
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            // doInBackground deletes all members off the main thread; onPostExecute then runs on
            // the main thread, so image deletion, preference clearing and the restart happen only
            // after the member rows are gone.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(activity);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void args) {

                    Intent intent = new Intent(activity, StartedPage.class);
                    try {
                        // Both cached images sit in the same external-storage directory; each is
                        // deleted only if it exists, and any exception here is swallowed so the
                        // logout still goes on.
                        File dir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File fileProfile = new File(dir, PROFILE_FILE_NAME);
                        File fileQRCodeMember = new File(dir, QRCODE_MEMBER_FILE_NAME);

                        if (fileProfile.exists()) {
                            fileProfile.delete();
                        }

                        if (fileQRCodeMember.exists()) {
                            fileQRCodeMember.delete();
                        }
                    } catch (Exception ex) {

                    }
                    // Preferences are cleared after the images, and the three flags make
                    // StartedPage the root of a fresh task, so Back cannot return to the reset
                    // screens.
                    activity.sharedPrefMgr.clear();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();

                }
            }.execute();
        } catch ( Exception e){
            // Only an exception raised while setting up the logout reaches this toast; exceptions
            // inside the AsyncTask do not.
            Toast.makeText(activity, "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Second step of the chain: the constructor builds a client carrying the police token from the
     * first step, and call() builds the reset request from the activity's fields and stored
     * preferences.
     */
    private class GetPinKaryawamApiManagerr extends BaseManager implements ApiManager {
        ResetPINOtpActivity activity_login;
        AttendanceAPI attendanceAPI;
        Retrofit retrofit_login;
        Context context_login;

        public GetPinKaryawamApiManagerr(ResetPINOtpActivity activity, String policeToken) {
            super(activity);
            this.activity_login = activity;
            context_login = activity.getApplicationContext();
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, policeToken);
            // The API created with the police-token client is assigned to memberApi, which call()
            // then uses for resetPINNew.
            memberApi = retrofit_login.create(MemberAPI.class);
        }

        @Override
        public void call() {
            activity.sharedPrefMgr.getUserName();
            activity.sharedPrefMgr.getSimcardId();
            try{
                PINresp pINresp = new PINresp();
                pINresp.setUserName(activity.sharedPrefMgr.getUserName());
                pINresp.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                // tokenSend and ipaddress are the values SendOtpPINApiManager stores on the
                // activity after a successful OTP send; the OTP and new PIN are read from the
                // activity's fields at the moment call() runs.
                pINresp.setToken_change_pin_forget(activity.tokenSend);
                pINresp.setOtp(activity.otpEntriedByUser);
                pINresp.setIpaddress(activity.ipaddress);
                pINresp.setNohp(activity.no_hp);
                pINresp.setPin(activity.pinNew);
                pINresp.setPassword(activity.sharedPrefMgr.getPassword());
                pINresp.setNik(activity.sharedPrefMgr.getEmployeeId());
                memberApi.resetPINNew(pINresp).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        // the spinner on screen is the one the first step showed
                        ResetPINKaryawanApiManager.this.closeProgressBar();
                        ResponseAPI<PINresp> responseAPI = response.body();
                        if (responseAPI != null) {
                            if (responseAPI.isStatus()) {
                                doProcessIfCallSuccessNew(responseAPI);
                            }
                            else {
                                // A failed status runs the business-failure handler, toasts the
                                // server message, and then replaces the whole task with
                                // FormResetPINActivity, so the OTP screen is not kept on the back
                                // stack.
                                doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                                Toast.makeText(activity.getApplicationContext(), responseAPI.getMessage(), Toast.LENGTH_SHORT).show();

                                // Reset failed: return to the PIN reset form
                                Intent intent = new Intent(activity, FormResetPINActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        } else {
                            // A null body only toasts; the user stays on the OTP screen and can
                            // submit again.
                            Toast.makeText(activity.getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        t.getMessage();
                        // The progress bar being closed is the one the outer call() opened, as in
                        // onResponse.
                        ResetPINKaryawanApiManager.this.closeProgressBar();
                        Toast.makeText(activity.getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                    }
                });
            }catch (Exception e){
                e.getMessage();
                ResetPINKaryawanApiManager.this.closeProgressBar();
            }
        }
    }
}
