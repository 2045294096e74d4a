/*
 * Creates a member's PIN after checking the OTP the user typed, in two network steps. call() shows
 * a progress bar and posts the url, user name and SIM card id to get an access token.
 * doProcessIfCallSuccess then builds the inner CheckOtpChenge around that token, and it posts the
 * OTP check. The OTP check body is built from fields on PINOtpActivity and its shared preferences,
 * so they must be filled in before call(). A valid check response is passed to
 * doProcessIfCallSuccessNew. That method starts CreatePINKaryawanApiManager for the submit step.
 * Each failure closes the progress bar and ends in a toast or a CommonDialog.
 */
package com.seldara.digi.member.ui.member_pin.pin_create.apimanager;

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
import com.seldara.digi.member.ui.member_pin.pin_create.PINOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Outer step of the chain: it holds the activity whose fields both steps read, and the untokened
 * client used for the access-token request.
 */
public class CheckOtpPINApiManager extends BaseManager implements ApiManager{


    PINOtpActivity activity;

    Retrofit retrofit;

    MemberAPI memberApi;
    /**
     * Set only in doProcessIfCallSuccessNew, which builds a new submit manager on each call.
     */
    CreatePINKaryawanApiManager CreatePINKaryawanApiManager;
    CommonAPI commonAPI;

    /**
     * Sent as the url field of the AccessToken request body; the constructor caller picks it.
     */
    String url="";
    public CheckOtpPINApiManager(PINOtpActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url=url;
    }

    @Override
    public void call() {
        // On a status-true token response the bar stays open, because the OTP-check step still has
        // to run; every other branch closes it.
        showProgressBar();
        try {
            String userName = activity.sharedPrefMgr.getUserName();

            AccessToken atoken = new AccessToken();
            atoken.setUrl(url);
            atoken.setUserName(userName);
            atoken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            // The request is asynchronous: call() returns at once, and the branches below run when
            // the response or failure arrives.
            memberApi.accessTokenV1bind(atoken).enqueue(

                    new Callback<ResponseAPI<AccessToken>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<AccessToken>> call,
                                               Response<ResponseAPI<AccessToken>> response) {
                            ResponseAPI<AccessToken> x = response.body();
                            // The null body is tested first, so isStatus() and getMessage() are
                            // only reached on a real body. Each fixed toast ends in its own code
                            // (ATAN, ATMN, ATAF, ATAE, ATCN), which tells which branch failed.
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
            // Reached only when building or enqueuing the request throws synchronously, for
            // example while reading preferences; errors that arrive later go to onFailure instead.
            closeProgressBar();
            if (activity != null){
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The raw ResponseAPI content is cast to AccessToken; a body with status true but no
        // content ends the chain with the ATCN toast.
        AccessToken source = (AccessToken) responseAPI.getContent();
        if (source != null) {
            // A new inner manager is built for each token, so its client always carries the token
            // from this response.
            new CheckOtpChenge(activity,source.getPolice_access_token()).call();
        } else {
            closeProgressBar();
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The argument is not read; the submit path is fixed here, and the new manager does its own
     * access-token round trip for that path.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        CreatePINKaryawanApiManager =  new CreatePINKaryawanApiManager(activity,"/members/submit_create_pin");
        CreatePINKaryawanApiManager.call();
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // A null or empty message is replaced by a generic fallback, so the dialog is never blank.
        if (message == null || message.equals("")) {
            message = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }
        final CommonDialog dialog = new CommonDialog(activity, message);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> this.dialog.dismiss());
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        final CommonDialog dialog = new CommonDialog(activity, "Request tidak dikenali. Coba Beberapa Saat Lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> this.dialog.dismiss());
    }

    @Override
    public void doProcessIfCallGetException() {
        final CommonDialog dialog = new CommonDialog(activity, "Cek Koneksi Anda. Coba Beberapa Saat Lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> this.dialog.dismiss());
    }

    // Verifies the OTP using the access token obtained in call()
    private class CheckOtpChenge extends BaseManager implements ApiManager {

        PINOtpActivity activity_login;
        Retrofit retrofit_login;
        Context context_login;
        SharedPreferenceTimerApi preferenceTimerApi;

        AttendanceAPI attendanceAPI;
        public CheckOtpChenge(PINOtpActivity activity,String police_access_token) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // The token is baked into this Retrofit client, so the OTP-check request below is sent
            // with it.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login,police_access_token);
            // memberApi is the outer class's field. This line replaces the outer untokened API
            // with the tokened one, and a later outer call() uses it.
            memberApi = retrofit_login.create(MemberAPI.class);
            // Replaces the activity's shared preference manager before call() reads user name, SIM
            // card id, password and employee id from it.
            CheckOtpPINApiManager.this.activity.sharedPrefMgr = new SharedPreferenceManager(activity);
        }


        @Override
        public void call() {
            String simcardId;

            String userName = activity.sharedPrefMgr.getUserName();
            simcardId = activity.sharedPrefMgr.getSimcardId();
            try {

                // The body mixes stored values (user name, SIM card id, password, employee id)
                // with values the activity holds for this attempt: creation token, typed OTP, IP
                // address, phone number and the new PIN.
                PINresp check_otp = new PINresp();

                check_otp.setUserName(activity.sharedPrefMgr.getUserName());
                check_otp.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                check_otp.setToken_create_pin(activity.tokenSend);
                check_otp.setOtp(activity.otpEntriedByUser);
                check_otp.setIpaddress(activity.ipaddress);
                check_otp.setNohp(activity.no_hp);
                check_otp.setPin(activity.pinNew);
                check_otp.setPassword(activity.sharedPrefMgr.getPassword());
                check_otp.setNik(activity.sharedPrefMgr.getEmployeeId());

                memberApi.checkOTPCreateBind(check_otp).enqueue(
                        new Callback<ResponseAPI<PINresp>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<PINresp>> call,
                                                   Response<ResponseAPI<PINresp>> response) {
                                closeProgressBar();
                                ResponseAPI<PINresp> x = response.body();
                                // isResponseAPIValid decides success. A non-null body that fails
                                // it is a business failure. A null body gets the
                                // unrecognised-request dialog.
                                if (isResponseAPIValid(x)) {
                                    doProcessIfCallSuccessNew(x);
                                }
                                else if (x != null) {
                                    CheckOtpPINApiManager.this.doProcessIfCallReceivedBusinessFailed(x.getMessage());

                                    // After the dialog is shown, a message containing "terblokir"
                                    // or "Terblokir" also logs the user out silently; other
                                    // failure messages only show the dialog.
                                    if (x.getMessage() != null && (x.getMessage().contains("terblokir") || x.getMessage().contains("Terblokir"))) {
                                        activity.doSilentLogout();
                                    }
                                } else {
                                    CheckOtpPINApiManager.this.doProcessIfCallGetEmptyResponse();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                                // A transport failure closes the outer manager's bar and shows the
                                // check-connection dialog.
                                CheckOtpPINApiManager.this.closeProgressBar();
                                CheckOtpPINApiManager.this.doProcessIfCallGetException();
                            }
                        }

                );
            } catch (Exception ignored) {
            }
        }

    }
}
