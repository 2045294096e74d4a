/*
 * Runs a two-step network check on whether the logged-in user's PIN should be renewed, then shows
 * either the activity's change-PIN popup or the quick menu. call() asks the helper client for an
 * access token bound to the given URL, user name and SIM card id. doProcessIfCallSuccess passes
 * that token to the inner manager, which builds an authorised client and posts the stored
 * credentials. The inner manager replaces the outer memberApi field and reads the outer activity,
 * and its success path comes back to doProcessIfCallSuccessNew on this object. Token-step failures
 * end in toasts; PIN-step failures end in the activity's retry layout.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.apiManager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.CekPINMNVLoginActivity;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds the activity and the unauthenticated MemberAPI used for the token request; url is set once
 * in the constructor and sent with each token request.
 */
public class CheckStatusPINExpMNVAfterLoginKaryawan extends BaseManager implements ApiManager {
    public String TAG = "TEST";
    CekPINMNVLoginActivity activity;
    Context context;
    MemberAPI memberApi;
    Retrofit retrofit;

    /**
     * Second step, built only after a token arrives, on a Retrofit client that carries the police
     * access token. Its constructor assigns the enclosing object's memberApi, so after the first
     * token response the outer field also points at the authorised client.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {
        Context context_login;
        CekPINMNVLoginActivity activity_login;
        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;

        public CheckPINKaryawanApiManagerr(CekPINMNVLoginActivity activity, String token_access){
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            memberApi = retrofit_login.create(MemberAPI.class);
        }

        @Override
        public void call() {

            String userName = activity.sharedPrefMgr.getUserName();
            String simcard = activity.sharedPrefMgr.getSimcardId();
            try {
                // Shows the card and hides the retry layout before sending, which resets the view
                // after an earlier failed attempt.
                activity.saldo_cardnya.setVisibility(View.VISIBLE);
                activity.lin_coba_kembali.setVisibility(View.GONE);
                showProgressBar();
                // The request body carries the user name, password, SIM card id and phone number
                // from sharedPrefMgr; the reply's string content is parsed by the outer class as a
                // day count.
                PINresp param = new PINresp();
                param.setUserName(activity.sharedPrefMgr.getUserName());
                param.setPassword(activity.sharedPrefMgr.getPassword());
                param.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                param.setPhone(activity.sharedPrefMgr.getNoHp());
                memberApi.checkPINExpKaryawanNew( param).enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        // Retrofit gives a null body for a non-2xx reply, so resp.isStatus() then
                        // throws and the catch below treats it as an unrecognised request with the
                        // CPSE dialog. A true status goes on to doProcessIfCallSuccessNew on the
                        // enclosing object; a false status shows the retry layout.
                        ResponseAPI<String> resp = response.body();
                        try {
                            if (resp.isStatus()) {
                                doProcessIfCallSuccessNew(resp);

                            } else {
                                closeProgressBar();
                                activity.saldo_cardnya.setVisibility(View.GONE);
                                activity.lin_coba_kembali.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            closeProgressBar();
                            if(activity != null) {
                                String errorMessage = "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!! Kode : CPSE";
                                doProcessIfCallReceivedBusinessFailed(errorMessage);
                            }else{
                                activity.saldo_cardnya.setVisibility(View.GONE);
                                activity.lin_coba_kembali.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        // A transport failure gets no message, only the retry layout.
                        closeProgressBar();
                        activity.saldo_cardnya.setVisibility(View.GONE);
                        activity.lin_coba_kembali.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                closeProgressBar();
                activity.saldo_cardnya.setVisibility(View.GONE);
                activity.lin_coba_kembali.setVisibility(View.VISIBLE);
            }
        }
    }


    public CheckStatusPINExpMNVAfterLoginKaryawan(CekPINMNVLoginActivity activity, String url){
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    String url;

    /**
     * First step, on the helper client built in the constructor. Each outcome other than a true
     * status shows a long toast, and its code tells the paths apart: ATAN for a null body, ATMN
     * for a false status without a message, ATAF for a transport failure and ATAE for an exception
     * while sending.
     */
    @Override
    public void call() {
        try {
            String userName = this.activity.sharedPrefMgr.getUserName();
            AccessToken param = new AccessToken();
            param.setUrl(this.url);
            param.setUserName(userName);
            param.setSimcardId(this.activity.sharedPrefMgr.getSimcardId());

            memberApi.accessTokenV1bind(param).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> body = response.body();
                    if (body == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    } else if (body.isStatus()) {
                        doProcessIfCallSuccess(body);
                    } else {
                        // A false status shows the server's own message when it is non-empty,
                        // otherwise the generic ATMN text.
                        if (body.getMessage() != null && !"".equals(body.getMessage())) {
                            String messageError = body.getMessage();
                            Toast.makeText(activity.getApplicationContext(), messageError, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Casts the content to AccessToken and starts the PIN step with its police access token. Null
     * content stops the chain with the ATCN toast, and no PIN request is sent.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken body = (AccessToken) responseAPI.getContent();
        if (body != null) {
            CheckPINKaryawanApiManagerr api = new CheckPINKaryawanApiManagerr(activity, body.getPolice_access_token());
            api.call();
        }else{
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses the content as an integer and branches on it. Above 90, the activity's change-PIN
     * popup is shown with that number; otherwise the check is recorded and the user is sent to
     * QuickMenuActivity. For example, "120" opens the popup with "120", while "90" or "45" takes
     * the quick-menu path. Null or empty content, or text that is not a number (the
     * NumberFormatException is caught), shows the retry layout.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        try {
            if (responseAPI.getContent() != null && !"".equals(responseAPI.getContent())) {
                int hasil_sisa_hari_kurang_dari_90 = Integer.valueOf(String.valueOf(responseAPI.getContent()));
                // The raw string is saved before the branch, so it is stored on both paths.
                activity.sharedPrefMgr.setPopUpChangePINStatus(String.valueOf(responseAPI.getContent()));
                if (hasil_sisa_hari_kurang_dari_90 > 90) {
                    closeProgressBar();
                    activity.getPopUpChangePIN(activity, String.valueOf(hasil_sisa_hari_kurang_dari_90));
                } else {
                    closeProgressBar();
                    // Both timestamps use the device clock in dd-MM-yyyy HH:mm:ss form. They are
                    // formatted by separate calls, so the timer value and exp_pin can differ by
                    // the time between them.
                    String formattimeStart = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                    activity.preferenceTimerApi.setCekPopUpChangePINTimer(formattimeStart);
                    String hasil_sudah_offical = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                    ToastActivity.toastSuksesNya("Data terkonfirmasi.",activity,activity.getLayoutInflater());
                    activity.sharedPrefMgr.setExp_pin(hasil_sudah_offical);

                    Intent intent = new Intent(activity, QuickMenuActivity.class);
                    activity.startActivity(intent);
                    // finish() removes this activity from the back stack, so Back from the quick
                    // menu does not return here.
                    activity.finish();
                }
            } else {
                closeProgressBar();
                activity.saldo_cardnya.setVisibility(View.GONE);
                activity.lin_coba_kembali.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            closeProgressBar();
            activity.saldo_cardnya.setVisibility(View.GONE);
            activity.lin_coba_kembali.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the failure text in a CommonDialog; the view switches to the retry layout only after
     * the user presses OK.
     */
    @Override
    public void doProcessIfCallReceivedBusinessFailed(String failMessage) {
        final CommonDialog dialog = new CommonDialog(this.activity, failMessage);
        dialog.show();
        dialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
            activity.saldo_cardnya.setVisibility(View.GONE);
            activity.lin_coba_kembali.setVisibility(View.VISIBLE);
        });
    }
}
