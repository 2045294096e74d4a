/*
 * Validates the OTP entered on the NIK check screen and, on success, opens the profile-completion
 * screen with the member's data. call() first requests an access token using the activity's mNik
 * and mSimcardId. doProcessIfCallSuccess() passes the returned token to the nested
 * CheckNikRegisApiManager. That manager sends the registration token, IP address, OTP, NIK, phone
 * number and SIM card id in one OtpResp. Every error path, whether in the token step or the OTP
 * step, shows a toast and finishes the activity, so the user never stays on this screen after a
 * failure. A successful check starts EmpProfileCompletionActivity with a bundle, then finishes
 * this one.
 */
package com.seldara.digi.member.ui.member_registrasi.apiManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.ui.member_registrasi.EmpProfileCompletionActivity;
import com.seldara.digi.member.ui.member_registrasi.ValidasiCekNikOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenNewCekNikRegisApiManager extends BaseManager implements ApiManager {

    ValidasiCekNikOtpActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    /**
     * Sent as the url field of the token request body; the Retrofit client comes from
     * ApiDigiClientPoliceHelper.getClient().
     */
    String url;

    public ReqAccessTokenNewCekNikRegisApiManager(ValidasiCekNikOtpActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {

        try {
            // The progress bar comes from BaseManager and is closed before every exit of the token
            // step, including the hand-off in doProcessIfCallSuccess.
            showProgressBar();
            // Read from a field on the activity rather than from a view, so mNik must be set
            // before call() runs.
            final String userName = activity.mNik;
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.mSimcardId);
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // A null body, which Retrofit gives for non-2xx responses, ends the flow: the
                    // toast is shown, then the activity finishes.
                    if (responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                        activity.finish();
                        return;
                    }
                    if (!responseAPI.isStatus()) {
                        closeProgressBar();
                        // A non-empty server message is shown as is; a null or empty one falls
                        // back to the generic text. Both branches finish the activity.
                        if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            String errorMsg = responseAPI.getMessage();
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                            activity.finish();
                            return;
                        } else {
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                            activity.finish();
                            return;
                        }
                    } else {
                        // Continue with the NIK check if call API success
                        doProcessIfCallSuccess(responseAPI);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    activity.finish();
                    return;
                }
            });
        } catch (Exception e){
            // Covers only exceptions raised while building or enqueueing; exceptions in the
            // callbacks occur later, outside this try.
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // The bar is closed before the nested manager starts, because that manager's call()
            // shows its own bar through its own BaseManager instance.
            closeProgressBar();
            // The token is handed to the nested manager, whose client is built from it by
            // ApiDigiClientPolice.buildClient.
            new CheckNikRegisApiManager(activity, accessToken.getPolice_access_token()).call();
        } else {
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
    }

    /**
     * Second step of the chain: it uses a client built from the fresh token and ends the flow,
     * either by opening the next screen or by finishing the activity.
     */
    private class CheckNikRegisApiManager extends BaseManager implements ApiManager {
        ValidasiCekNikOtpActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        String TAG = "SignUpActivity";

        SharedPreferenceManager sharedPrefMgr;

        public CheckNikRegisApiManager(ValidasiCekNikOtpActivity activity, String accessToken) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, accessToken);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);

            sharedPrefMgr = new SharedPreferenceManager(activity_login);
        }

        @Override
        public void call() {
            try {
                // Validasi otp code
                showProgressBar();

                // Every value is read from activity fields at call time, so the OTP the user typed
                // (otpEntriedByUser) must already be stored on the activity.
                OtpResp validasiNoHp = new OtpResp();
                validasiNoHp.setToken_registrasi(activity_login.mToken);
                validasiNoHp.setIpaddress(activity_login.mIpaddress);
                validasiNoHp.setOtp(activity_login.otpEntriedByUser);
                validasiNoHp.setNik(activity_login.mNik);
                // The NIK is sent as both nik and userName, matching the user name used for the
                // token request.
                validasiNoHp.setUserName(activity_login.mNik);
                validasiNoHp.setNohp(activity_login.no_hp);
                validasiNoHp.setSimcardId(activity_login.mSimcardId);

                memberAPI_login.validasiCheckNikOtp(validasiNoHp).enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        // The bar is closed first, so it is already down in every branch below.
                        closeProgressBar();
                        ResponseAPI<Member> responseAPI = response.body();
                        if (responseAPI != null) {
                            if (responseAPI.isStatus()) {
                                Member member = responseAPI.getContent();
                                // A status-true reply with no member cannot fill the bundle, so it
                                // is treated like a network failure and the activity finishes.
                                if (member == null) {
                                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                                    activity.finish();
                                    return;
                                }
                                // The bundle is sent as the single "emp_info" extra. nik, noHp and
                                // simcardId come from this screen; name, email and absensiId come
                                // from the server's member.
                                Bundle bundleDE = new Bundle();
                                bundleDE.putString("nik", activity.mNik);
                                bundleDE.putString("name", member.getName());
                                bundleDE.putString("email", member.getEmail());
                                bundleDE.putString("noHp", activity_login.no_hp);
                                bundleDE.putString("simcardId", activity.mSimcardId);
                                bundleDE.putString("absensiId", member.getAbsensiId());

                                Intent intent = new Intent(activity, EmpProfileCompletionActivity.class);
                                intent.putExtra("emp_info", bundleDE);
                                activity.startActivity(intent);
                                // Finishing after startActivity takes this screen off the back
                                // stack, so Back does not return to the OTP entry.
                                activity.finish();
                            } else {
                                // As in the token step, a missing or empty server message falls
                                // back to the generic text.
                                String errorMsg = responseAPI.getMessage();
                                if (errorMsg == null || "".equals(errorMsg)) {
                                    errorMsg = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.";
                                }
                                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                                activity.finish();
                            }
                        } else {
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                        closeProgressBar();
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                });
            } catch (Exception e){
                // Logs the exception and finishes the activity just as the callback failures do;
                // activity_login and activity are the same object here.
                if (activity_login != null) {
                    closeProgressBar();
                    Log.d(TAG, Log.getStackTraceString(e));
                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            }
        }
    }
}
