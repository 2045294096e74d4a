/*
 * Starts a SID reset from LoginActivity in two asynchronous stages. First it requests an access
 * token for the username typed in mUserNameView. Then it uses that token to call findSidNew with
 * the NIK, phone number and SIM ids. On success, a request counter kept in shared preferences is
 * checked: only stored counts 0, 1 and 2 are let through, and each pass increments the counter,
 * records the time and opens ResetSidOtpActivity with the needed extras before finishing the login
 * screen. Errors show a toast, and network or build failures in the second stage also clear the
 * username field.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerSID;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_login.step1.ResetSidOtpActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Step one of the chain; the token request goes through the shared helper client, which is built
 * without a token.
 */
public class ReqAccessTokenFindResetSIDApiManagerNew extends BaseManager implements ApiManager {

    LoginActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    SharedPreferenceManager sharedPrefMgr;
    /**
     * Passed unchanged into AccessToken.setUrl for the token request.
     */
    String url;

    public ReqAccessTokenFindResetSIDApiManagerNew(LoginActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.sharedPrefMgr = new SharedPreferenceManager(activity);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            showProgressBar();
            // The username comes from the login text field at the moment call() runs, not from
            // storage.
            String username = activity.mUserNameView.getText().toString();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(sharedPrefMgr.getSimcardId_new());
            // enqueue returns at once, so the catch below only covers building and queuing the
            // request; network errors arrive in onFailure.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // A null body, meaning a failed HTTP call or no content, gets the fixed
                    // network message.
                    if (responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    } else {
                        // On a true status the bar stays open, because doProcessIfCallSuccess
                        // closes it on both of its paths.
                        if (responseAPI.isStatus()) {
                            doProcessIfCallSuccess(responseAPI);
                        } else {
                            closeProgressBar();
                            // A non-empty server message is shown as is; a null or empty one falls
                            // back to the fixed network message.
                            if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                                String message = responseAPI.getMessage();
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Reached only if building or queuing the request throws.
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        // The raw content is cast to AccessToken; when it is null, step two is skipped and the
        // network message is shown.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            closeProgressBar();
            // The bar is closed here because FindResetSIDApiManager opens its own before sending
            // its request.
            new FindResetSIDApiManager(activity, accessToken.getPolice_access_token()).call();
        } else {
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Step two; it holds the same LoginActivity that the outer manager uses, under the name
     * activity_login.
     */
    private class FindResetSIDApiManager extends BaseManager implements ApiManager {

        String TAG = "SignUpActivity";
        LoginActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        SharedPreferenceManager sharedPrefMgr;

        public FindResetSIDApiManager(LoginActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // This client is built with the step-one token, so findSidNew is sent with that token.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);
            this.sharedPrefMgr = new SharedPreferenceManager(activity);

        }

        @Override
        public void call() {
            try {
                showProgressBar();
                // NIK, phone and the new SIM id are read from shared preferences, and the username
                // again from the text field.
                String nik = sharedPrefMgr.getNik();
                String no_hp = sharedPrefMgr.getNoHp();
                String username = activity.mUserNameView.getText().toString();
                String simcard_new = sharedPrefMgr.getSimcardId_new();

                OtpResp otpResp = new OtpResp();
                otpResp.setUserName(username);
                otpResp.setNohp(no_hp);
                otpResp.setNik(nik);
                // The stored new SIM id goes into simcardId and activity.simcardId into
                // simcardId_new; the same two values are passed on below as the extras
                // "simcard_new" and "simcard".
                otpResp.setSimcardId(simcard_new);
                otpResp.setSimcardId_new(activity.simcardId);
                memberAPI_login.findSidNew(otpResp).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                        ResponseAPI<OtpResp> otpRespResponseAPI = response.body();
                        if (otpRespResponseAPI == null) {
                            closeProgressBar();
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                        } else {
                            if (otpRespResponseAPI.isStatus()) {
                                //Checking Count 3x Request Reset SID
                                String pattern_datetime = "dd-MM-yyyy HH:mm:ss";
                                // The timestamp uses day-month-year with 24-hour time and is built
                                // from the device clock and default locale.
                                SimpleDateFormat simpleDateFormat_datetime_1 = new SimpleDateFormat(pattern_datetime);
                                String datetime = simpleDateFormat_datetime_1.format(new Date());
                                // The counter is stored as a string in shared preferences and
                                // persists across launches.
                                String count_sid = sharedPrefMgr.getCount_sid();
                                // Only stored counts 0, 1 and 2 are let through; for example 3 or
                                // -1 falls to the wait branch below.
                                if (Integer.parseInt(count_sid) == 0 || Integer.parseInt(count_sid) == 1 || Integer.parseInt(count_sid) == 2) {

                                    int sum_count_sid;
                                    // Both branches produce the stored count plus one: "0" becomes
                                    // 1 and "2" becomes 3, which blocks the next attempt.
                                    if (count_sid == null || "0".equals(count_sid)) {
                                        sum_count_sid = 1;
                                    } else {
                                        sum_count_sid = 1 + Integer.parseInt(count_sid);
                                    }

                                    // The new count and the current time are saved before
                                    // navigating, so they are kept even though this screen
                                    // finishes right after.
                                    sharedPrefMgr.setCount_sid(String.valueOf(sum_count_sid));
                                    sharedPrefMgr.setCount_time(datetime);

                                    Intent intent = new Intent(activity_login, ResetSidOtpActivity.class);
                                    intent.putExtra("no_hp", no_hp);
                                    intent.putExtra("username", username);
                                    // The self token and IP address come from the response content
                                    // and are passed on to the OTP screen as extras.
                                    intent.putExtra("token_registrasi", otpRespResponseAPI.getContent().getToken_sid_self());
                                    intent.putExtra("ipaddress", otpRespResponseAPI.getContent().getIpaddress());
                                    intent.putExtra("nik", nik);
                                    intent.putExtra("simcard", activity.simcardId);
                                    intent.putExtra("simcard_new", simcard_new);

                                    // The login screen finishes without closing the progress bar,
                                    // so the reset continues only in ResetSidOtpActivity.
                                    activity_login.startActivity(intent);
                                    activity_login.finish();
                                } else {
                                    // At the limit the progress bar is closed, and the counter and
                                    // time are not changed.
                                    closeProgressBar();
                                    Toast.makeText(activity, "Silahkan tunggu beberapa saat lagi...!", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // A false status leaves the counter unchanged and shows the server
                                // message, or the fixed network message when it is empty.
                                closeProgressBar();
                                if (otpRespResponseAPI.getMessage() != null && !"".equals(otpRespResponseAPI.getMessage())) {
                                    String message = otpRespResponseAPI.getMessage();
                                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                        closeProgressBar();
                        // The stack trace is logged under the tag held in TAG before the short
                        // toast is shown.
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast toast = Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT);
                        toast.show();
                        // After a network failure the username field is cleared, so the user must
                        // type it again before retrying.
                        activity_login.mUserNameView.setText("");

                    }
                });
            } catch (Exception e) {
                // A build or queue exception is handled like a network failure: it is logged, a
                // toast is shown and the username is cleared.
                if (activity_login != null) {
                    closeProgressBar();
                    Log.d(TAG, Log.getStackTraceString(e));
                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    activity_login.mUserNameView.setText("");

                }
            }
        }
    }
}
