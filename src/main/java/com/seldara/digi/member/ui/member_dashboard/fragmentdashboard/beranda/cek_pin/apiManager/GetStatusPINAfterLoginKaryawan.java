/*
 * Runs a two-step network check that confirms the logged-in user has a PIN, then either opens the
 * form for creating one or records the check and hands over to the activity's PIN-expiry check.
 * call() requests an access token from the helper client with the URL, user name and SIM card id.
 * doProcessIfCallSuccess passes the police access token to the inner manager, which builds an
 * authorised client and posts the stored credentials. The inner manager overwrites the outer
 * memberApi and the activity's sharedPrefMgr, and its success path returns to
 * doProcessIfCallSuccessNew here. Token failures end in toasts; PIN-step failures end in the retry
 * layout.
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
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.CekPINAfterLoginActivity;
import com.seldara.digi.member.ui.member_pin.pin_create.FormCreatePINActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Keeps the activity, its unauthenticated MemberAPI and the url passed to the constructor, which
 * is sent with each token request.
 */
public class GetStatusPINAfterLoginKaryawan extends BaseManager implements ApiManager {
    public String TAG = "TEST";
    CekPINAfterLoginActivity activity;
    Context context;
    MemberAPI memberApi;
    Retrofit retrofit;

    /**
     * Second step, created once a token is received. Its constructor builds a client carrying the
     * token and assigns its API to the enclosing memberApi. It also gives the activity a new
     * SharedPreferenceManager, so later reads through activity.sharedPrefMgr use that instance.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {
        Context context_login;
        CekPINAfterLoginActivity activity_login;
        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;
        SharedPreferenceTimerApi preferenceTimerApi;

        public CheckPINKaryawanApiManagerr(CekPINAfterLoginActivity activity, String token_access){
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            memberApi = retrofit_login.create(MemberAPI.class);
            activity.sharedPrefMgr = new SharedPreferenceManager(activity);
        }

        @Override
        public void call() {

            String userName = activity.sharedPrefMgr.getUserName();
            String simcard = activity.sharedPrefMgr.getSimcardId();
            try {
                // Shows the card and hides the retry layout first, resetting the view after an
                // earlier failed attempt.
                activity.saldo_cardnya.setVisibility(View.VISIBLE);
                activity.lin_coba_kembali.setVisibility(View.GONE);
                showProgressBar();
                PINresp param = new PINresp();
                param.setUserName(activity.sharedPrefMgr.getUserName());
                param.setPassword(activity.sharedPrefMgr.getPassword());
                param.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                param.setPhone(activity.sharedPrefMgr.getNoHp());
                // Posts the user name, password, SIM card id and phone from preferences. Only the
                // reply's status is read, not its PINresp content.
                memberApi.checkPINKaryawanNew( param).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        ResponseAPI<PINresp> resp = response.body();
                        try {
                            // A true status continues to doProcessIfCallSuccessNew. A false status
                            // opens FormCreatePINActivity without finishing this activity, so Back
                            // returns here. A null body from a non-2xx reply throws on isStatus()
                            // and ends in the CPSE dialog.
                            if (resp.isStatus()) {
                                doProcessIfCallSuccessNew(resp);

                            } else {
                                closeProgressBar();
                                Intent intent = new Intent(activity, FormCreatePINActivity.class);
                                activity.startActivity(intent);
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
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        // A transport failure shows only the retry layout, with no message.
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


    public GetStatusPINAfterLoginKaryawan(CekPINAfterLoginActivity activity, String url){
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    String url;

    /**
     * First step. The toast codes are ATAN for a null body, ATMN for a false status with no
     * message, ATAF for a transport failure and ATAE for an exception while sending. A false
     * status with a non-empty message shows that message instead.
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
     * Starts the PIN step with the police access token from the content. Null content ends with
     * the ATCN toast and no further request.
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
     * Called only after a true status. It stamps the current time in dd-MM-yyyy HH:mm:ss form
     * through setStatusPINTimer, then hands control to activity.checkPINExp(). Any exception along
     * the way is printed and the retry layout is shown instead.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        try {
            closeProgressBar();
            String hasil_sudah_offical = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
            // The timestamp is saved before checkPINExp() runs, so it is stored even if that call
            // throws.
            activity.preferenceTimerApi.setStatusPINTimer(hasil_sudah_offical);
            activity.checkPINExp();
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressBar();
            activity.saldo_cardnya.setVisibility(View.GONE);
            activity.lin_coba_kembali.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the failure text in a CommonDialog and switches to the retry layout only after OK is
     * pressed.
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
