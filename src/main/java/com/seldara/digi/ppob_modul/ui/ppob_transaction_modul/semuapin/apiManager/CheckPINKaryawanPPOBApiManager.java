/*
 * Verifies a PIN in two chained requests. First it asks for an access token for the PIN auth path;
 * then a nested manager builds a client with that token and posts the stored credentials plus the
 * entered PIN. Both managers read and write the launching PPOBPINActivity's public fields instead
 * of holding their own copies. On success the PIN goes back to the activity's caller with
 * RESULT_OK; a rejection clears the field and shows the server message, and a blocked-account
 * message triggers a silent logout. Network and empty-response problems end in a toast or a
 * dialog, and each toast carries its own code.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuapin.apiManager;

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
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuapin.PPOBPINActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckPINKaryawanPPOBApiManager extends BaseManagerPin implements ApiManager {
    Retrofit retrofit;
    MemberAPI memberApi;
    PPOBPINActivity activity;
    String url;
    public SharedPreferenceManager sharedPrefMgr;
    /**
     * Builds the client used only for the token request; the PIN request later uses a separate
     * client built with the returned token.
     */
    public CheckPINKaryawanPPOBApiManager(PPOBPINActivity activity, String url) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        // Progress is shown before the request and closed in every callback branch and in the
        // catch.
        showProgressBar();
        try {
            // The token request sends the target path plus the username and SIM card id from the
            // activity's preferences.
            String userName = this.activity.sharedPrefMgr.getUserName();
            AccessToken accessTokenj = new AccessToken();
            accessTokenj.setUrl(this.url);
            accessTokenj.setUserName(userName);
            accessTokenj.setSimcardId(this.activity.sharedPrefMgr.getSimcardId());
            Call<ResponseAPI<AccessToken>> call = memberApi.accessTokenV1bind(accessTokenj);
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    closeProgressBar();
                    // A null body, which Retrofit gives for non-2xx responses, is reported with
                    // code ATAN.
                    if (responseAPI == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.",
                                Toast.LENGTH_LONG).show();
                    } else if (responseAPI.isStatus()) {

                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        // On a failed status the server message is shown if it is non-empty; a
                        // null or empty message falls back to the ATMN text.
                        if (( responseAPI.getMessage() != null) && !"".equals(responseAPI.getMessage())) {
                            String message=responseAPI.getMessage();
                            Toast.makeText(activity.getApplicationContext(), message,
                                    Toast.LENGTH_LONG).show();

                        }else{
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.",
                             Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            if (this.activity != null) {
                closeProgressBar();
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.",
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The content is cast to AccessToken, and its police access token authenticates the second
        // request; null content shows the ATCN toast instead.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {

            // From here on, the inner manager's callbacks decide the outcome.
            new CheckPINKaryawanApiManagerr(this.activity,accessToken.getPolice_access_token()).call();

        } else {

            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN",
                    Toast.LENGTH_LONG).show();
        }
    }
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    SaveMemberToRepositoryTask saveMemberTask;
    private MemberRepository memberRepository;
    /**
     * Returns the verified PIN to the launching screen. The extras carry the PIN, the selected
     * product and the destination wallet id under nomor_pembelian, with ipaddress and otp as empty
     * strings; then the activity finishes with RESULT_OK. A caller gets this result only if it
     * started the screen for a result.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI ResponseAPI) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = new Date();
        String timestamp_new = formatter.format(date);
        Intent intent = new Intent();
        intent.putExtra("ipaddress", "");
        intent.putExtra("otp", "");
        intent.putExtra("pin",activity.str_pin_input);
        intent.putExtra("produk_terpilih", activity.produk_terpilih);
        intent.putExtra("nomor_pembelian", activity.walletid_tujuan);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        // Shown when the PIN request returns a null body; the dialog closes itself when OK is
        // pressed.
        final CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> commonDialog.dismiss());


    }

    @Override
    public void doProcessIfCallGetException() {
        // Shown when the PIN request fails at the transport level.
        final CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> commonDialog.dismiss());

    }
    /**
     * Sends the actual PIN check over the token-authenticated client and routes its outcome back
     * through the enclosing manager's handlers.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {
        AttendanceAPI attendanceAPI;
        SharedPreferenceTimerApi preferenceTimerApi;
        PPOBPINActivity activity_login;
        Retrofit retrofit_login;
        Context context_login;
        public CheckPINKaryawanApiManagerr(PPOBPINActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            // The client carries the token; assigning the enclosing manager's memberApi makes the
            // request below go through it.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login = activity.getApplicationContext(), token_access);
            memberApi = retrofit_login.create(MemberAPI.class);
            // Replaces the activity's preference manager with a new instance before call() reads
            // from it.
            activity.sharedPrefMgr = new SharedPreferenceManager(activity_login);

        }
        @Override
        public void call() {
            String username=activity.sharedPrefMgr.getUserName();
            String simcardId = activity.sharedPrefMgr.getSimcardId();
            try {
                showProgressBar();
                // The request body is built from stored credentials plus the PIN captured when the
                // check started.
                PINresp resp = new PINresp();
                resp.setUserName(activity.sharedPrefMgr.getUserName());
                resp.setPassword(activity.sharedPrefMgr.getPassword());
                resp.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                resp.setNik(activity.sharedPrefMgr.getNik());
                resp.setPin(activity.str_pin_input);
                resp.setNohp(activity.sharedPrefMgr.getNoHp());
                    Call<ResponseAPI<PINresp>> call = memberApi.checkPINLoginKaryawanNew(resp);
                call.enqueue(new Callback<ResponseAPI<PINresp>>() {
                    private Dialog dialog;

                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        closeProgressBar();
                        ResponseAPI<PINresp> responseAPI = response.body();
                        if (responseAPI == null) {
                            // A null body opens the enclosing manager's empty-response dialog
                            // instead of a toast.
                            doProcessIfCallGetEmptyResponse();
                        } else if (responseAPI.isStatus()) {

                            doProcessIfCallSuccessNew(responseAPI);

                        } else {


                            // On rejection the field is cleared for re-entry; the empty text stays
                            // below the six-digit threshold, so no request repeats.
                            activity.pin_input.setText("");
                            Toast.makeText(activity, responseAPI.getMessage(), Toast.LENGTH_SHORT).show();
                            // A message containing Terblokir logs the user out silently after the
                            // toast is shown.
                            if (responseAPI.getMessage() != null && responseAPI.getMessage().contains("Terblokir")) {
                                activity.doSilentLogout();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        closeProgressBar();

                        // Transport failures open the enclosing manager's connection dialog.
                        CheckPINKaryawanPPOBApiManager.this.doProcessIfCallGetException();

                    }
                });
        }catch (Exception ex){}
        }
    }

}
