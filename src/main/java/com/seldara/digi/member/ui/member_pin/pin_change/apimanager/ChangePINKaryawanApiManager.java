/*
 * Submits a new PIN to the server in two chained asynchronous calls and, on success, logs the
 * member out. call() first posts an AccessToken request carrying the given url, the stored user
 * name and the SIM card id. A successful reply hands its police access token to the inner
 * GetChangePinApiManagerr, which builds a client that carries the token and sends changePINNew a
 * PINresp filled from ChangePINOtpActivity's fields and shared preferences.
 * doProcessIfCallSuccessNew then shows a dialog whose OK runs doSilentLogout, which wipes tokens,
 * stored members, cached images and preferences and restarts at StartedPage. A rejected change
 * instead sends the user to FormResetPINActivity.
 */
package com.seldara.digi.member.ui.member_pin.pin_change.apimanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.seldara.digi.member.ui.member_pin.pin_change.ChangePINOtpActivity;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChangePINKaryawanApiManager  extends BaseManager implements ApiManager {

    /**
     * Owning screen; supplies the shared preference manager and the PIN, OTP, change token, IP and
     * phone fields that are read when the change request is built.
     */
    ChangePINOtpActivity activity;
    Retrofit retrofit;
    /**
     * Starts as the helper's default client for the token request; the inner manager's constructor
     * later reassigns this same field to its client that carries the token.
     */
    MemberAPI memberApi;
    Intent intent;
    /**
     * Path sent inside the AccessToken request; CheckOtpPINApiManager passes
     * /members/submit_change_pin.
     */
    String url;
    private MemberRepository memberRepository;
    private PINresp PINresp;

    /**
     * Folder under the external storage root; doSilentLogout deletes the profile and QR images
     * from it.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME =
            "QRMember.jpg";


    public ChangePINKaryawanApiManager(ChangePINOtpActivity activity,String url) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            // The token request identifies the caller by url, stored user name and SIM card id;
            // the token it returns authorizes the follow-up change call.
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(this.url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseApi = response.body();
                    // The outcomes are checked in order: no body, success flag, server message,
                    // then a fallback; each failure toast ends with its own code (ATAN, ATMN,
                    // ATAF, ATAE, ATCN) so the paths can be told apart.
                    if (responseApi == null) {
                        Toast.makeText(activity.getApplicationContext(),
                                "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.",
                                Toast.LENGTH_LONG).show();
                    } else if (responseApi.isStatus()) {
                        doProcessIfCallSuccess(responseApi);
                    } else if(responseApi.getMessage() != null && !"".equals(responseApi.getMessage())) {
                        String errorMsg = responseApi.getMessage();
                        Toast.makeText(activity.getApplicationContext(),
                                errorMsg,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity.getApplicationContext(),
                                "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.",
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    Toast.makeText(activity.getApplicationContext(),
                            "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.",
                            Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // An exception thrown while the request is built or enqueued lands here and is
            // reported as ATAE.
            if(activity != null) {
                Toast.makeText(activity.getApplicationContext(),
                        "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // Content is cast to AccessToken; a success status with null content stops here as ATCN
        // instead of continuing.
        AccessToken resp = (AccessToken) responseAPI.getContent();
        if(resp != null) {
            // Get the access token.
            String access_token = resp.getPolice_access_token();
            // The token goes straight into a new inner manager and is stored nowhere, so each
            // call() of this manager requests a fresh one.
            new GetChangePinApiManagerr(activity,access_token).call();
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        // Runs after changePINNew succeeds: it hides progress, clears the change-PIN pop-up flag
        // to an empty string, then shows a dialog asking the user to log in again.
        closeProgressBar();
        activity.sharedPrefMgr.setPopUpChangePINStatus("");
        CommonDialog dialog = new CommonDialog(activity, "PIN PNMDigi berhasil di ganti. Silahkan Login Kembali.");
        dialog.show();
        // Inside the lambda, this is the manager, so this.dialog is the inherited dialog field
        // rather than the local one; logout starts only once OK is tapped.
        dialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            doSilentLogout();
        });
    }

    public void doSilentLogout() {
        try {
            // The stored client info and token are nulled before the database and files are wiped.
            TokenManager tokenManager = new TokenManager(activity);
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            // Deleting members touches the database, so it runs in the background; navigation
            // waits for onPostExecute, so the screen changes only after the deletion finishes.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(activity);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent intent = new Intent(activity, StartedPage.class);
                    try {
                        // Both cached images are removed if present; delete results and any
                        // exception are ignored, so a storage problem does not stop the logout.
                        File dirProfile = new File (Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File fileProfile = new File(dirProfile, PROFILE_FILE_NAME);
                        File fileQRCode = new File(dirProfile, QRCODE_MEMBER_FILE_NAME);
                        if(fileProfile.exists()){
                            fileProfile.delete();
                        }
                        if(fileQRCode.exists()){
                            fileQRCode.delete();
                        }
                    } catch (Exception e) {
                    }
                    // Preferences are cleared after the files. StartedPage then opens with
                    // CLEAR_TASK and NEW_TASK, which empties the back stack, so Back cannot return
                    // to the PIN screens.
                    activity.sharedPrefMgr.clear();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }.execute();
        } catch (Exception e){
            // Catches failures while tokens are cleared or the task is started; exceptions raised
            // later inside the AsyncTask callbacks are outside this try.
            Toast.makeText(activity, "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step: sends the actual PIN change using the access token from the first step.
     */
    private class GetChangePinApiManagerr extends BaseManager
            implements ApiManager {
        ChangePINOtpActivity activity_login;
        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;
        Context context_login;

        public GetChangePinApiManagerr(ChangePINOtpActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            // buildClient takes the application context and the token. The memberApi assignment
            // below targets the enclosing class's field, since this class declares none.
            this.retrofit_login = ApiDigiClientPolice.buildClient(
                    context_login = activity.getApplicationContext(),
                    token_access
            );
            memberApi = retrofit_login.create(MemberAPI.class);
        }

        @Override
        public void call() {
            String userName = activity.sharedPrefMgr.getUserName();
            String simcardId = activity.sharedPrefMgr.getSimcardId();
            // This manager's own progress bar is shown here and closed in both callbacks and in
            // the catch.
            showProgressBar();
            try {
                String pin_karyawan = activity.pin_karyawan;
                String pin_lama = activity.pin_lama;
                // The request carries user name, SIM card id, change token, entered OTP, IP,
                // phone, new and old PIN, stored password and employee id, all read at call time.
                PINresp check_otp = new PINresp();
                check_otp.setUserName(activity.sharedPrefMgr.getUserName());
                check_otp.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                check_otp.setToken_change_pin(activity.tokenSend);
                check_otp.setOtp(activity.otpEntriedByUser);
                check_otp.setIpaddress(activity.ipaddress);
                check_otp.setNohp(activity.no_hp);
                check_otp.setPin(activity.pinNew);
                check_otp.setPassword(activity.sharedPrefMgr.getPassword());
                check_otp.setNik(activity.sharedPrefMgr.getEmployeeId());
                check_otp.setPin_old(activity.pinOld);

                memberApi.changePINNew(check_otp)
                        .enqueue(new Callback<ResponseAPI<PINresp>>() {


                            @Override
                            public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                                closeProgressBar();
                                ResponseAPI<PINresp> responseApi = response.body();

                                if (responseApi != null) {
                                    if (responseApi.isStatus()) {
                                        // Success goes to doProcessIfCallSuccessNew for the
                                        // confirmation dialog and the logout.
                                        doProcessIfCallSuccessNew(responseApi);
                                    } else {
                                        // A rejected change runs the failure handler and toasts
                                        // the server message. It then replaces the whole task with
                                        // FormResetPINActivity and finishes the OTP screen.
                                        doProcessIfCallReceivedBusinessFailed(responseApi.getMessage());
                                        Toast.makeText(activity.getApplicationContext(), responseApi.getMessage(), Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(activity, FormResetPINActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        activity.startActivity(intent);
                                        activity.finish();
                                    }
                                } else {
                                    // With no body, only a toast is shown and the user stays on
                                    // the current screen.
                                    Toast.makeText(activity.getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                                closeProgressBar();
                                String err = t.getMessage();
                                Toast.makeText(activity.getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (Exception err) {
                String message = err.getMessage();
                // Exceptions while the request is built or enqueued only close the progress bar,
                // with no message.
                closeProgressBar();
            }
        }
    }
}
