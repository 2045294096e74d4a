/*
 * Verifies the PIN entered on TarikSaldoPINActivity in two chained requests. The first posts the
 * stored user name, SIM card id and url to get an access token. That token builds a second client,
 * which sends the stored credentials plus the entered PIN. When the server accepts the PIN,
 * doProcessIfCallSuccessNew returns it to the caller and finishes the activity. When the server
 * rejects it, the field is cleared and a toast shows the server message; a message containing
 * "Terblokir" also triggers a silent logout. Failures in the first step show toasts with distinct
 * codes, while failures in the second step use CommonDialog.
 */
package com.seldara.digi.member.ui.member_tarik_saldo.pinTarikSaldo.apiManager;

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
import com.seldara.digi.member.ui.member_login.step3.SaveMemberToRepositoryTask;
import com.seldara.digi.member.ui.member_tarik_saldo.pinTarikSaldo.TarikSaldoPINActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckPINKaryawanTarikSaldoApiManager extends BaseManagerPin implements ApiManager {

    Retrofit retrofit;
    /**
     * Created here from the shared client, then overwritten by the inner class constructor with
     * the token-bound client. The second request therefore uses the overwritten instance.
     */
    MemberAPI memberApi;
    TarikSaldoPINActivity activity;
    SaveMemberToRepositoryTask saveMemberTask;

    private MemberRepository memberRepository;

    public SharedPreferenceManager sharedPrefMgr;
    String url;
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";

    public CheckPINKaryawanTarikSaldoApiManager(TarikSaldoPINActivity aActivity,
                                                String astr) {
        super(aActivity);
        activity = aActivity;
        retrofit =  ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        // Sent as a field of the token request body, not used as the HTTP path here.
        url = astr;
    }

    @Override
    public void call() {
        // The progress dialog stays up until a callback or the catch below closes it.
        showProgressBar();
        try {
            String UserName = activity.sharedPrefMgr.getUserName();
            AccessToken req = new AccessToken();
            req.setUrl(url);
            req.setUserName(UserName);
            req.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            memberApi.accessTokenV1bind(req).enqueue(new retrofit2.Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> apiResponse = response.body();
                    closeProgressBar();
                    // Retrofit gives a null body for non-success HTTP codes as well as empty
                    // replies; both show the ATAN toast.
                    if (apiResponse == null) {

                        CharSequence text = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.";
                        Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();

                    } else {
                        if (apiResponse.isStatus()) {
                            doProcessIfCallSuccess(apiResponse);
                        } else {

                            // A null or empty server message falls back to the generic text with
                            // code ATMN; otherwise the server's own text is shown.
                            if (apiResponse.getMessage()==null || "".equals(apiResponse.getMessage())) {
                                CharSequence text = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.";
                                Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                            } else {
                                String text = apiResponse.getMessage();
                                Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    CharSequence text = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.";
                    Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            // Covers exceptions thrown while building or enqueueing the request, such as missing
            // preferences.
            if (activity != null) {
                closeProgressBar();
                CharSequence text = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.";
                Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        // A null token stops the chain with the ATCN toast, and no PIN request is made.
        AccessToken token_get = (AccessToken) responseAPI.getContent();
        if(token_get != null){
            // The second step receives the police access token and builds its own authorized
            // client.
            new CheckPINKaryawanApiManagerr(activity, token_get.getPolice_access_token()).call();
        }else{
            CharSequence text = "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN";
            Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // Used by the inner request when the PIN call returns no body; OK simply closes the
        // dialog.
        CommonDialog cd = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        cd.show();
        cd.setCommonDialogAfterOkInterface(() -> cd.dismiss());
    }

    @Override
    public void doProcessIfCallGetException() {
        // Reached from the inner request's onFailure.
        CommonDialog cd = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        cd.show();
        cd.setCommonDialogAfterOkInterface(() -> cd.dismiss());
    }

    /**
     * The response argument is not read. The result carries empty ipaddress and otp extras plus
     * the PIN snapshot, and the caller receives RESULT_OK when this activity finishes.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI ResponseAPI) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss");
        String strDate = dateFormat.format(new Date());

        // hand the verified PIN back to the calling screen
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ipaddress", "");
        returnIntent.putExtra("otp", "");
        returnIntent.putExtra("pin", activity.str_pin_input);
        activity.setResult(Activity.RESULT_OK,returnIntent);
        activity.finish();
        return;

    }

    /**
     * A non-static inner class, so it can use the outer activity and memberApi fields and call the
     * outer handler methods.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {
        TarikSaldoPINActivity activity_login;
        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;
        SharedPreferenceTimerApi preferenceTimerApi;

        Context context_login;

        public CheckPINKaryawanApiManagerr(TarikSaldoPINActivity aActivity,
                                           String admin_key) {
            super(aActivity);
            activity_login = aActivity;
            context_login = aActivity.getApplicationContext();
            // admin_key is the token from the first step, so every call through this client
            // carries it.
            retrofit_login =  ApiDigiClientPolice.buildClient(context_login, admin_key);

            memberApi = retrofit_login.create(MemberAPI.class);
            // Replaces the activity's preferences manager with a fresh instance on the same
            // activity before call() reads from it.
            activity.sharedPrefMgr = new SharedPreferenceManager(aActivity);
        }

        @Override
        public void call() {
            String  nik             = activity.sharedPrefMgr.getUserName();
            String  simcardid       = activity.sharedPrefMgr.getSimcardId();

            try {
                showProgressBar();

                // PINresp is used as the request body, filled from stored preferences plus the
                // entered PIN.
                PINresp pinreq = new PINresp();
                pinreq.setUserName(activity.sharedPrefMgr.getUserName());
                pinreq.setPassword((activity.sharedPrefMgr.getPassword()));
                pinreq.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                pinreq.setNik(activity.sharedPrefMgr.getNik());
                pinreq.setPin(activity.str_pin_input);
                pinreq.setNohp(activity.sharedPrefMgr.getNoHp());
                memberApi.checkPINLoginKaryawanNew(pinreq).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    private Dialog dialog;

                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        closeProgressBar();

                        ResponseAPI<PINresp> apiResponse = response.body();
                        // A null body goes to the empty-response handler; no toast is shown.
                        if (apiResponse == null) {
                            doProcessIfCallGetEmptyResponse();
                        }
                        else if (apiResponse.isStatus()) {
                            doProcessIfCallSuccessNew(apiResponse);
                        }
                        else{
                            // Clearing the field fires its watcher with length 0, which does not
                            // resubmit; the user must type the PIN again.
                            activity.pin_input.setText("");
                            Toast.makeText(activity, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                            // a blocked account is logged out
                            if(apiResponse.getMessage() != null && apiResponse.getMessage().contains("Terblokir")){
                                // The match is case-sensitive and runs after the toast, so the
                                // message is shown before the app leaves this screen.
                                activity.doSilentLogout();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        closeProgressBar();
                        // Qualified so the outer manager's connection-error dialog is shown.
                        CheckPINKaryawanTarikSaldoApiManager.this.doProcessIfCallGetException();
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

}
