/*
 * Verifies the user's current PIN through two chained requests. First, an access token bound to
 * the given url is requested with the stored user name and SIM card id. Then an inner manager
 * builds a client from that token and posts the PIN typed on the check screen, along with the
 * stored user name, password, SIM card id, NIK and phone number. If the PIN is accepted, the
 * screen is replaced by the change-PIN form, which receives the verified PIN. Every failure shows
 * a toast, and in the token step each toast carries a short code naming the stage that failed.
 */
package com.seldara.digi.member.ui.member_pin.pin_change.apimanager;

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
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.ui.member_pin.pin_change.CheckPINActivity;
import com.seldara.digi.member.ui.member_pin.pin_change.FormChangePINActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handles the token step and holds the url the token is bound to; the PIN check itself is
 * delegated to the inner manager once a token exists.
 */
public class CheckPINKaryawanApiManager extends BaseManagerPin implements ApiManager {

    CheckPINActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;
    String url;
    public SharedPreferenceManager sharedPrefMgr;

    /**
     * The client comes from the shared helper without a token, because no token exists until the
     * first request returns.
     */
    public CheckPINKaryawanApiManager(CheckPINActivity checkPINActivity, String url) {
        super(checkPINActivity);
        this.activity = checkPINActivity;
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    // Requests an access token bound to the url first; the PIN check runs once it arrives.
    @Override
    public void call() {
        try {
            // If the activity's preference manager is not ready, the exception lands in the catch
            // below and shows the ATAE toast instead of crashing.
            String userName = this.activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            // Enqueued, so call() returns at once and every outcome is handled in the callbacks.
            // The codes tell the stages apart: ATAN for no body, ATMN for a refusal without text,
            // ATAF for a transport failure, ATAE for a local exception and ATCN for a success
            // without content.
            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // Retrofit gives a null body for non-2xx responses, so an HTTP error is
                    // handled in this branch.
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    if (responseAPI == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI.getMessage() == null || "".equals(responseAPI.getMessage())) {
                        // Reached only when the refusal has a null or empty message; any other
                        // refusal shows the server's own text.
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                    } else {
                        String str = responseAPI.getMessage();
                        Toast.makeText(activity.getApplicationContext(), str, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            if (this.activity != null) {
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The raw ResponseAPI content is cast to AccessToken, and a success status with no content
        // still stops here with the ATCN toast.
        AccessToken accs = (AccessToken) responseAPI.getContent();
        if (accs != null) {
            // The police access token from the response seeds a new inner manager, whose call()
            // sends the PIN check right away.
            new CheckPINKaryawanApiManager.GetPhotoProfileApiManagerr(activity, accs.getPolice_access_token()).call();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Called from the inner manager's callback once the server accepts the PIN. The entered PIN
     * travels as the "pin_lama" extra so the form can treat it as the old PIN. Finishing this
     * screen keeps Back from returning to the check.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        String str = "PIN PNMDigi terkonfirmasi.";
        ToastActivity.toastSuksesNya(str, this.activity, this.activity.getLayoutInflater());
        Intent myIntent = new Intent(this.activity, FormChangePINActivity.class);
        myIntent.putExtra("pin_lama", this.activity.str_pin_input);
        this.activity.startActivity(myIntent);
        this.activity.finish();
    }

    /**
     * Non-static, so its callback can reach the outer doProcessIfCallSuccessNew; a new instance is
     * made for each token received.
     */
    private class GetPhotoProfileApiManagerr extends BaseManager implements ApiManager {
        Context context_login;
        AttendanceAPI attendanceAPI;
        Retrofit retrofit_login;
        CheckPINActivity activity_login;
        SharedPreferenceTimerApi preferenceTimerApi;

        public GetPhotoProfileApiManagerr(CheckPINActivity context, String token_access) {
            super(context);
            this.activity_login = context;
            this.context_login = context.getApplicationContext();
            // Unlike the outer client, this one is built from the access token just received.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            memberApi = retrofit_login.create(MemberAPI.class);
            // Gives the activity a fresh preference manager before the request reads the
            // credentials from it.
            activity.sharedPrefMgr = new SharedPreferenceManager(context);
        }

        @Override
        public void call() {
            String userName = activity.sharedPrefMgr.getUserName();
            String simcardId = activity.sharedPrefMgr.getSimcardId();

            try {
                // The progress bar stays up until one of the two callbacks closes it.
                showProgressBar();
                PINresp aintro = new PINresp();
                aintro.setUserName(activity.sharedPrefMgr.getUserName());
                aintro.setPassword(activity.sharedPrefMgr.getPassword());
                aintro.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                aintro.setNik(activity.sharedPrefMgr.getNik());
                // The PIN sent is the value typed on the check screen, not a stored one.
                aintro.setPin(activity.str_pin_input);
                aintro.setNohp(activity.sharedPrefMgr.getNoHp());

                memberApi.checkPINLoginKaryawanNew(aintro).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    private Dialog dialog;

                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        closeProgressBar();
                        ResponseAPI<PINresp> pejabatReports = response.body();
                        if (pejabatReports == null) {
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                        } else if (pejabatReports.isStatus()) {
                            doProcessIfCallSuccessNew(pejabatReports);
                        } else {
                            // On a refusal the input is cleared so the user can type the PIN
                            // again, and the server's message is shown.
                            activity.pin_input.setText("");
                            Toast.makeText(activity, pejabatReports.getMessage(), Toast.LENGTH_SHORT).show();
                            // A message containing "Terblokir" also logs the user out silently;
                            // the null check keeps contains() from failing when no message came
                            // back.
                            if (pejabatReports.getMessage() != null && pejabatReports.getMessage().contains("Terblokir")){
                                activity.doSilentLogout();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
            }
        }
    }
}
