/*
 * Verifies the transfer PIN in two chained requests and returns it to the PIN screen. The outer
 * call() requests an access token with the stored user name, SIM card id and the constructor's
 * url. On a status-true reply it starts the inner manager with the returned police access token.
 * That manager swaps memberApi for a token-carrying client and posts the stored credentials with
 * the typed PIN. Success ends the screen with RESULT_OK and the PIN. First-step failures show
 * toasts; second-step failures show dialogs or a warning and may log out.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.apiManager;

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
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.TransferPINActivity;
import com.seldara.digi.member.ui.member_login.step3.SaveMemberToRepositoryTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckPINKaryawanTransferApiManager extends BaseManagerPin implements ApiManager {

    TransferPINActivity activity;
    Retrofit retrofit;
    /**
     * Starts as a helper-client proxy for the token request and is overwritten by the inner
     * manager's constructor, so every call after that goes through the token-bearing client.
     */
    MemberAPI memberApi;
    /**
     * Sent unchanged as the url field of the access-token request.
     */
    String url;
    private MemberRepository memberRepository;
    public SharedPreferenceManager sharedPrefMgr;

    SaveMemberToRepositoryTask saveMemberTask;
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";

    public CheckPINKaryawanTransferApiManager(TransferPINActivity activity,String url) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }
    @Override
    public void call() {
        // The progress bar stays up through the token request and is closed either on a failed
        // reply or inside doProcessIfCallSuccess before the PIN step shows its own.
        showProgressBar();
        try{
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken request = new AccessToken();
            request.setUrl(url);
            request.setUserName(userName);
            request.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            memberApi.accessTokenV1bind(request).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    // A null body, a status-false reply without a message, a transport failure, a
                    // thrown exception and a null token each end with the same toast text but a
                    // different trailing code, so the branch that failed can be told apart.
                    if (responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        closeProgressBar();
                        // A non-empty server message is shown in place of the generic network
                        // text.
                        if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            String message = responseAPI.getMessage();
                            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception ex){
            // Only reached if building or enqueuing the request throws; the activity check keeps
            // the toast from being built without a screen.
            if (activity != null) {
                closeProgressBar();
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        // Here the status flag alone decides success, not isResponseAPIValid, so the content can
        // still be null and is checked below.
        AccessToken accessToken = (AccessToken) responseAPI.getContent(); // Ambil AccessToken dari response server
        closeProgressBar();
        if(accessToken != null){
            // Hands off to the second step; from here on the result comes back through the inner
            // manager's callback.
            new CheckPINKaryawanApiManagerr(activity,accessToken.getPolice_access_token()).call();
        }else{
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Called by the inner manager on a status-true PIN check. It returns the typed PIN with empty
     * ipaddress and otp extras, the reverse of the OTP manager, and then finishes the screen.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String dt = format1.format(new Date());

        Intent intent = new Intent();
        intent.putExtra("ipaddress", "");
        intent.putExtra("otp", "");
        intent.putExtra("pin",activity.str_pin_input);
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();
    }

    /**
     * Used by the inner manager for a null PIN-check body; the dialog only dismisses, leaving the
     * PIN screen open for another attempt.
     */
    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog dialog = new CommonDialog(activity,"Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
        } );
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog dialog = new CommonDialog(activity,"Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            dialog.dismiss();
        } );
    }

    /**
     * Second step, run only with a token from the first. Its call() reaches activity, memberApi
     * and the empty-response and exception handlers through the enclosing instance, while
     * activity_login and context_login are set here from the same screen.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager{

        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;
        TransferPINActivity activity_login;
        Context context_login;
        SharedPreferenceTimerApi preferenceTimerApi;


        public CheckPINKaryawanApiManagerr(TransferPINActivity activity,String token_access) {
            super(activity);
            this.activity_login = activity;
            retrofit_login = ApiDigiClientPolice.buildClient(activity.getApplicationContext(),token_access);
            // Replaces the outer client with one that carries the police access token
            memberApi = retrofit_login.create(MemberAPI.class);
            context_login = this.activity_login.getApplicationContext();
            // Gives the activity a fresh SharedPreferenceManager before call() reads user name,
            // password, SIM card id, NIK and phone number from it.
            activity.sharedPrefMgr = new SharedPreferenceManager(activity);
        }
        @Override
        public void call() {

            String userName = activity.sharedPrefMgr.getUserName();
            String simcardId = activity.sharedPrefMgr.getSimcardId();

            try{
                // The outer manager closed its progress bar before constructing this one, so this
                // step shows its own.
                showProgressBar();
                PINresp pinRespRequest = new PINresp();
                pinRespRequest.setUserName(activity.sharedPrefMgr.getUserName());
                pinRespRequest.setPassword(activity.sharedPrefMgr.getPassword());
                pinRespRequest.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                pinRespRequest.setNik(activity.sharedPrefMgr.getNik());
                pinRespRequest.setPin(activity.str_pin_input);
                pinRespRequest.setNohp(activity.sharedPrefMgr.getNoHp());

                memberApi.checkPINLoginKaryawanNew(pinRespRequest).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {

                        closeProgressBar();
                        ResponseAPI<PINresp> responseAPI = response.body();
                        if(responseAPI == null){
                            // Qualified with the outer instance because the empty-response and
                            // exception dialogs used here are the enclosing manager's.
                            CheckPINKaryawanTransferApiManager.this.doProcessIfCallGetEmptyResponse();
                            return;
                        }
                        if(responseAPI.isStatus()){
                            doProcessIfCallSuccessNew(responseAPI);
                        }
                        else {
                            // On a rejected PIN the input is cleared and the server message shown
                            // as a warning; only a message containing "Terblokir" with a capital T
                            // logs out, so a lower-case "terblokir" does not.
                            activity.pin_input.setText("");
                            ToastActivity.toastWarningNya(responseAPI.getMessage(),activity,activity.getLayoutInflater());
                            if(responseAPI.getMessage() != null && responseAPI.getMessage().contains("Terblokir")){
                                activity.dologout();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        closeProgressBar();
                        CheckPINKaryawanTransferApiManager.this.doProcessIfCallGetException();
                    }

                    private Dialog dialog;
                });

            }catch (Exception ex){
                // A failure while building or enqueuing only closes the progress bar, with no
                // message.
                closeProgressBar();
            }
        }
    }
}
