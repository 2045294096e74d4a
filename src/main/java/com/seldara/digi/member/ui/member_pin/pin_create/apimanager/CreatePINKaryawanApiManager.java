/*
 * Submits a new PIN and, on success, logs the member out so they sign in again with it. call()
 * shows a progress bar and first gets an access token for the given url. The token goes to the
 * inner CheckPINKaryawanApiManagerr, which posts the PIN body built from PINOtpActivity fields and
 * shared preferences. On a status-true response, doProcessIfCallSuccessNew sets two preference
 * flags and shows a success toast. It then calls doSilentLogout, which wipes the token, members,
 * cached images and preferences and reopens StartedPage as a new task. On a status-false response,
 * the user is sent back to FormCreatePINActivity.
 */
package com.seldara.digi.member.ui.member_pin.pin_create.apimanager;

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
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_pin.pin_create.FormCreatePINActivity;
import com.seldara.digi.member.ui.member_pin.pin_create.PINOtpActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CreatePINKaryawanApiManager extends BaseManager implements ApiManager {
    /**
     * Joined to the external storage root by string concatenation, so the leading slash is needed:
     * root "/storage/emulated/0" gives "/storage/emulated/0/M2Pay/Images".
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    /**
     * The two cached files in IMAGE_DIRECTORY that doSilentLogout deletes.
     */
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    Intent intent;
    PINOtpActivity activity;

    Retrofit retrofit;

    MemberAPI memberApi;

    private MemberRepository memberRepository;
    /**
     * Sent as the url field of the access-token request; the caller passes the submit path.
     */
    String url="";
    private PINresp PINresp;

    public CreatePINKaryawanApiManager(PINOtpActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url=url;
    }


    @Override
    public void call() {
        // On a status-true token response the bar stays open for the submit step; every other
        // callback branch closes it.
        showProgressBar();
        String from = activity.reset_pin_cek;
        String changePinCek = activity.change_pin_cek;
        try {
            String userName = activity.sharedPrefMgr.getUserName();

            AccessToken atoken = new AccessToken();
            atoken.setUrl(url);
            atoken.setUserName(userName);
            atoken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            // The access-token exchange matches the one in CheckOtpPINApiManager, toast codes
            // included, so the same code means the same branch in both.
            memberApi.accessTokenV1bind(atoken).enqueue(
                    new Callback<ResponseAPI<AccessToken>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<AccessToken>> call,
                                               Response<ResponseAPI<AccessToken>> response) {
                            ResponseAPI<AccessToken> x = response.body();
                            // The null body is tested before isStatus(), and a null or empty
                            // message falls to the generic ATMN toast.
                            if (x == null) {
                                closeProgressBar();
                                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                            } else if (x.isStatus()) {
                                doProcessIfCallSuccess(x);

                            } else if (x.getMessage() != null && !"".equals(x.getMessage())) {
                                closeProgressBar();
                                String message = x.getMessage();
                                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else {
                                closeProgressBar();
                                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                            }


                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                            closeProgressBar();
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();

                        }
                    }
            );
        } catch (Exception e) {
            // Catches only synchronous errors from building or enqueuing the request; the activity
            // null check guards the toast.
            if (activity != null){
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // A body with status true but no AccessToken content ends with the ATCN toast instead of
        // starting the submit step.
        AccessToken source = (AccessToken) responseAPI.getContent();
        if (source != null) {
            // The token from this response builds the inner manager's client, so the PIN submit
            // goes out with it.
            new CheckPINKaryawanApiManagerr(activity,source.getPolice_access_token()).call();
        } else {
            closeProgressBar();
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Runs when the PIN submit returns status true. Its argument is not read.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        closeProgressBar();
        // Stores "1" as the first-banner done flag and empties the change-PIN pop-up status before
        // the logout clears preferences.
        activity.preferenceTimerApi.setDoneBannerFirst("1");
        activity.sharedPrefMgr.setPopUpChangePINStatus("");
        ToastActivity.toastSuksesNya("PIN PNMDigi berhasil diaktivasi. Silahkan Login Kembali.",activity.getApplicationContext(),activity.getLayoutInflater());
        // The success toast is shown first; the logout then replaces this screen, so the toast is
        // the last thing the user sees from it.
        doSilentLogout();
    }
    public void doSilentLogout() {
        try {
            // Overwrites the stored client info and token with null before anything else, so the
            // session is dropped even if a later step fails.
            TokenManager tokenManager = new TokenManager(activity);
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);
            // The member delete runs in doInBackground off the main thread; onPostExecute then
            // runs on the main thread, where starting an activity is allowed.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    memberRepository= new MemberRepository(activity);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The next screen is prepared before the file cleanup, so it is started even
                    // when the cleanup throws.
                    Intent intent = new Intent(activity, StartedPage.class);
                    File profilePhotoFile;
                    File qrCodeMemberPhotoFile;

                    try {
                        // Paths are rebuilt from the external storage root each time. A missing
                        // file is skipped, and the boolean from delete() is not checked.
                        File storageDir = new File(
                                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY
                        );
                        profilePhotoFile = new File(storageDir, PROFILE_FILE_NAME);
                        qrCodeMemberPhotoFile = new File(storageDir, QRCODE_MEMBER_FILE_NAME);
                        if (profilePhotoFile.exists()) {
                            profilePhotoFile.delete();
                        }

                        if (qrCodeMemberPhotoFile.exists()) {
                            qrCodeMemberPhotoFile.delete();
                        }

                    } catch (Exception ignored) {
                    }
                    // Preferences are cleared only after the member delete has finished, because
                    // onPostExecute runs after doInBackground.
                    activity.sharedPrefMgr.clear();
                    // NEW_TASK with CLEAR_TASK removes the existing back stack, so Back from
                    // StartedPage cannot return to the PIN screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }.execute();
        } catch (Exception e) {
            // Covers only errors while setting up the logout; anything thrown later inside the
            // AsyncTask does not come back here.
            Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Second step: it sends the PIN with the token-bound client built in its constructor.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {

        PINOtpActivity activity_login;
        Retrofit retrofit_login;
        Context context_login;

        AttendanceAPI attendanceAPI;
        public CheckPINKaryawanApiManagerr(PINOtpActivity activity, String police_access_token) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login,police_access_token);
            // This assigns the outer class's memberApi field, so the tokened API replaces the
            // outer one for any later call.
            memberApi = retrofit_login.create(MemberAPI.class);
        }


        @Override
        public void call() {
            String simcardId;

            String userName = activity.sharedPrefMgr.getUserName();
            simcardId = activity.sharedPrefMgr.getSimcardId();
            try {
                String cek_pin_karyawan = activity.pin_karyawan;
                // Same fields as the OTP-check body in CheckOtpPINApiManager, sent to the
                // create-PIN endpoint instead.
                PINresp create_pin =  new PINresp();
                create_pin.setUserName(activity.sharedPrefMgr.getUserName());
                create_pin.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                create_pin.setToken_create_pin(activity.tokenSend);
                create_pin.setOtp(activity.otpEntriedByUser);
                create_pin.setIpaddress(activity.ipaddress);
                create_pin.setNohp(activity.no_hp);
                create_pin.setPin(activity.pinNew);
                create_pin.setPassword(activity.sharedPrefMgr.getPassword());
                create_pin.setNik(activity.sharedPrefMgr.getEmployeeId());

                memberApi.createPINNewBind(create_pin).enqueue(
                        new Callback<ResponseAPI<PINresp>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<PINresp>> call,
                                                   Response<ResponseAPI<PINresp>> response) {
                                // The bar is closed before branching, so every response outcome
                                // ends the progress display.
                                closeProgressBar();
                                ResponseAPI<PINresp> x = response.body();
                                if (x != null) {
                                    if (x.isStatus()) {
                                      doProcessIfCallSuccessNew(x);
                                    } else {
                                        // On status false the failure handler runs and a toast
                                        // repeats the message. FormCreatePINActivity is then
                                        // reopened as a fresh task, and the user starts the PIN
                                        // entry again.
                                        doProcessIfCallReceivedBusinessFailed(x.getMessage());

                                        Toast.makeText(activity.getApplicationContext(), x.getMessage(), Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(activity, FormCreatePINActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        activity.startActivity(intent);
                                        activity.finish();
                                    }
                                } else {
                                    // A null body shows a toast and closes the progress bar shown
                                    // in call().
                                    CreatePINKaryawanApiManager.this.closeProgressBar();
                                    Toast.makeText(activity.getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                                String message= t.getMessage();
                                // A transport failure closes the outer bar and shows a generic
                                // connection toast; the throwable's message is read but not shown.
                                CreatePINKaryawanApiManager.this.closeProgressBar();
                                Toast.makeText(activity.getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                            }
                        }

                );
            } catch (Exception e) {
                String message=e.getMessage();
                // Synchronous errors while building or enqueuing the body only close this
                // manager's bar; no message is shown.
                closeProgressBar();
            }
        }

    }
}
