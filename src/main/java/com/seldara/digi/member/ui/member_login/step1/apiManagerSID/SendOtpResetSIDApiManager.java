/*
 * Requests a fresh OTP for the SID reset screen through two chained network calls. call() posts
 * the user name and the activity's current simcard id to accessTokenV1. A successful body with
 * content yields a police access token, which is handed to a new FindResetSIDApiManager. That
 * manager posts the user name, NIK, phone number and old and new simcard ids to findSidNew, then
 * writes the OTP expiry, IP address and parsed OTP into public fields of the ResetSidOtpActivity
 * given to the constructor. Its failure handlers and its success-with-content path restart the
 * activity's resend countdown, while errors in the first call stop the chain and show a toast.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerSID;

import android.content.Context;
import android.view.View;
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
import com.seldara.digi.member.ui.member_login.step1.ResetSidOtpActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The outer manager uses the shared client from ApiDigiClientPoliceHelper.getClient(), while the
 * inner manager builds its own client from the token this call returns.
 */
public class SendOtpResetSIDApiManager extends BaseManager implements ApiManager {

    ResetSidOtpActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;

    public SendOtpResetSIDApiManager(ResetSidOtpActivity activity) {
        super(activity);
        this.activity = activity;
        // Only the application context is kept here; every toast is shown with the activity
        // itself.
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            showProgressBar();
            String username = activity.username;
            AccessToken token = new AccessToken();
            token.setUrl(url);
            token.setUserName(username);
            token.setSimcardId(activity.simcard_user);
            memberAPI.accessTokenV1(token).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // Retrofit leaves body() null for non-2xx responses, so that case gets the
                    // same generic network toast as a failed request.
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    if (responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        closeProgressBar();
                        // The server message is shown when it is present and non-empty; otherwise
                        // the generic network toast is used.
                        if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            String error_message = responseAPI.getMessage();
                            Toast.makeText(activity, error_message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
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
            if(activity != null) {
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The parameter is a raw ResponseAPI, so the content is cast; it comes from accessTokenV1,
        // which is typed as ResponseAPI<AccessToken>.
        AccessToken content = (AccessToken) responseAPI.getContent();
        if (content != null) {
            // The progress bar is closed before the chained call because
            // FindResetSIDApiManager.call() shows its own.
            closeProgressBar();
            new FindResetSIDApiManager(activity, content.getPolice_access_token()).call();
        } else {
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This is a non-static inner class, so its methods read the outer activity field
     * (activity.username, the timer views) rather than activity_login. When it is built from
     * doProcessIfCallSuccess, both refer to the same instance.
     */
    private class FindResetSIDApiManager extends BaseManager implements ApiManager {

        String TAG = "SidUpdateActivity";
        ResetSidOtpActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        SharedPreferenceManager sharedPrefMgr;

        public FindResetSIDApiManager(ResetSidOtpActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // The client is built with the police access token from the first call, so findSidNew
            // is sent with it.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);
            this.sharedPrefMgr = new SharedPreferenceManager(this.activity_login);
        }

        @Override
        public void call() {
            try {
                showProgressBar();

                String nik = sharedPrefMgr.getNik();
                String noHp = sharedPrefMgr.getNoHp();
                String username = activity.username;
                // NIK, phone number and the new simcard id are read from shared preferences, while
                // the user name and old simcard id come from the activity.
                String simcardId_new = sharedPrefMgr.getSimcardId_new();

                OtpResp resp = new OtpResp();
                resp.setUserName(username);
                resp.setNohp(noHp);
                resp.setNik(nik);
                resp.setSimcardId(activity.simcard_user);
                resp.setSimcardId_new(simcardId_new);

                memberAPI_login.findSidNew(resp).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                        ResponseAPI<OtpResp> responseAPI = response.body();

                        // Three outcomes: a valid body goes to the success handler, an invalid
                        // non-null body passes its message to the business-failure handler, and a
                        // null body goes to the empty-response handler.
                        if (isResponseAPIValid(responseAPI)) {
                            doProcessIfCallSuccess(responseAPI);
                        } else if (responseAPI != null)
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        else
                            doProcessIfCallGetEmptyResponse();
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                        doProcessIfCallGetException();
                    }
                });
            } catch (Exception ignored) {}
        }

        @Override
        public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
            closeProgressBar();
            OtpResp content = (OtpResp) responseAPI.getContent();
            // When content is null, only the progress bar is closed; the countdown is not
            // restarted and the activity's OTP fields keep their old values.
            if (content != null) {
                activity.otp_expired = content.getTimeexp();
                activity.ipaddress = content.getIpaddress();
                // Dashes, colons and spaces are stripped so the expiry becomes one digit string
                // for Long.parseLong; for example "12-34 56:78" becomes "12345678". Any other
                // non-digit left in the string makes parseLong throw NumberFormatException.
                activity.otp_expired = activity.otp_expired.replace("-","");
                activity.otp_expired = activity.otp_expired.replace(":","");
                activity.otp_expired = activity.otp_expired.replace(" ","");
                activity.otp_expired = activity.otp_expired.trim();
                activity.otp_expired_int = Long.parseLong(activity.otp_expired);
                String str_param = content.getParameter();
                // The wrapper lets the rewritten string parse as one JSON object. Traced for
                // {:otp=>"123"}: wrapping gives {"parameter":{:otp=>"123"}}, quoting :otp gives
                // {"parameter":{"otp"=>"123"}}, and replacing => gives
                // {"parameter":{"otp":"123"}}.
                str_param = "{\"parameter\":" + str_param + "}";
                // turn hash syntax like {:otp=>"...", :template_name=>"...", :nomor=>"..."} into JSON for parsing
                str_param = str_param.replaceAll(":otp",   "\"otp\"");
                str_param = str_param.replaceAll(":template_name",   "\"template_name\"");
                str_param = str_param.replaceAll(":nomor",  "\"nomor\"");
                // replaceAll takes a regex, but => has no special meaning in one, so it is
                // replaced literally.
                str_param = str_param.replaceAll("=>",    ":" );

                // otp stays empty if the JSON cannot be parsed or has no otp key, because the
                // exception is swallowed below.
                String otp = "";
                try {
                    JSONObject jsonObject = new JSONObject(str_param);
                    JSONObject jsonKey_parameter = jsonObject.getJSONObject("parameter");
                    otp = jsonKey_parameter.getString("otp");
                    otp = otp.trim();
                } catch (Exception err) {
                    err.getMessage();
                }
                // otp_value is overwritten even when the parse failed and otp is still empty.
                activity.otp_value = otp;
                // This countdown restart is the same one the three failure handlers perform. It
                // starts the activity's timer, shows the counter and timeout row, resets the
                // static TIMEOUT_COUNTER to 60000 and hides the resend link. It then cancels and
                // restarts countDownTimer.
                activity.mulaiTimer();
                activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
                ResetSidOtpActivity.TIMEOUT_COUNTER = 60000;
                activity.lin_timeout.setVisibility(View.VISIBLE);
                activity.txtKirimUlang.setVisibility(View.GONE);
                activity.countDownTimer.cancel();
                activity.countDownTimer.start();
            }
        }

        @Override
        public void doProcessIfCallReceivedBusinessFailed(String message) {
            closeProgressBar();
            activity.mulaiTimer();
            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            ResetSidOtpActivity.TIMEOUT_COUNTER = 60000;
            activity.lin_timeout.setVisibility(View.VISIBLE);
            activity.txtKirimUlang.setVisibility(View.GONE);
            activity.countDownTimer.cancel();
            activity.countDownTimer.start();
        }

        @Override
        public void doProcessIfCallGetEmptyResponse() {
            closeProgressBar();
            activity.mulaiTimer();
            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            ResetSidOtpActivity.TIMEOUT_COUNTER = 60000;
            activity.lin_timeout.setVisibility(View.VISIBLE);
            activity.txtKirimUlang.setVisibility(View.GONE);
            activity.countDownTimer.cancel();
            activity.countDownTimer.start();
        }

        @Override
        public void doProcessIfCallGetException() {
            closeProgressBar();
            activity.mulaiTimer();
            activity.mTimeoutCounterView.setVisibility(View.VISIBLE);
            ResetSidOtpActivity.TIMEOUT_COUNTER = 60000;
            activity.lin_timeout.setVisibility(View.VISIBLE);
            activity.txtKirimUlang.setVisibility(View.GONE);
            activity.countDownTimer.cancel();
            activity.countDownTimer.start();
        }
    }
}
