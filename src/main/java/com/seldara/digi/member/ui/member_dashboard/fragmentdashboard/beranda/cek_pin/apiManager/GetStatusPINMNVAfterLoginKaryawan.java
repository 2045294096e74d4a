/*
 * Checks an employee's PIN status after login through a two-step chain of network calls. call()
 * first asks for an access token, sending the given url, the stored user name and the SIM card id.
 * On success, doProcessIfCallSuccess passes the returned police access token to the inner
 * CheckPINKaryawanApiManagerr. That class builds a token-authorised client and posts the stored
 * credentials to checkPINKaryawanNew. A true status stores a timestamp and hands control back to
 * the activity's checkPINExp. A false status opens the PIN creation screen, and a failure switches
 * the activity to its retry view.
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
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.CekPINMNVLoginActivity;
import com.seldara.digi.member.ui.member_pin.pin_create.FormCreatePINActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetStatusPINMNVAfterLoginKaryawan extends BaseManager implements ApiManager {
    public String TAG = "TEST";
    Context context;
    CekPINMNVLoginActivity activity;
    Retrofit retrofit;
    /**
     * Starts as the helper client without a token; the inner class later overwrites it with a
     * client built from the access token, so later calls made through this field are authorised.
     */
    MemberAPI memberApi;
    String url;

    /**
     * Takes both the activity, for views and stored preferences, and the url that goes into the
     * access-token request; the Retrofit client here is only used for the first step.
     */
    public GetStatusPINMNVAfterLoginKaryawan(CekPINMNVLoginActivity activity, String urllink) {
        super(activity);
        this.activity = activity;
        context = activity;
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        url = urllink;
    }

    @Override
    public void call() {
        try {
            String username = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            // The request is asynchronous, so call() returns at once and all further work runs in
            // these callbacks; each failure path shows a toast with its own trailing code (ATAN,
            // ATMN, ATAF, ATAE, ATCN) so the paths can be told apart.
            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // A missing body, for example from a non-2xx HTTP response, gets the same
                    // generic toast as a transport failure.
                    if (responseAPI == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    } else {
                        if (responseAPI.isStatus()) {
                            doProcessIfCallSuccess(responseAPI);
                        } else {
                            // A server message is shown only when it is non-null and non-empty;
                            // otherwise the generic text with code ATMN is used.
                            if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                                String message = responseAPI.getMessage();
                                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();

                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueuing the request, such as a null
            // preference value; the null check keeps the toast itself from throwing.
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The raw ResponseAPI is cast to AccessToken because call() already typed the response
        // that way; a null content object ends the chain here.
        AccessToken apiResponse = (AccessToken) responseAPI.getContent();
        if (apiResponse != null) {
            // The nested manager must be constructed before its call(), because the constructor is
            // what swaps in the token-authorised memberApi that call() uses.
            new CheckPINKaryawanApiManagerr(activity, apiResponse.getPolice_access_token()).call();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reached only from the inner manager when the PIN check returns a true status; it records
     * when the status was last fetched and lets the activity decide what to do next.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI response) {
        closeProgressBar();
        try {
            // The timestamp is written with pattern dd-MM-yyyy HH:mm:ss in the device's default
            // time zone, and it is stored before checkPINExp runs so that method can read it.
            String currentDateandTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
            activity.preferenceTimerApi.setStatusPINTimer(currentDateandTime);
            activity.checkPINExp();
        } catch (Exception ex) {
            ex.printStackTrace();
            closeProgressBar();
            activity.saldo_cardnya.setVisibility(View.GONE);
            activity.lin_coba_kembali.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        CommonDialog commonDialog = new CommonDialog(activity, message);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            // dismisses the dialog held by BaseManager
            this.dialog.dismiss();
            activity.saldo_cardnya.setVisibility(View.GONE);
            activity.lin_coba_kembali.setVisibility(View.VISIBLE);
        });
    }


    /**
     * Second step of the chain; it extends BaseManager on its own, so its show and close progress
     * calls act on its own dialog state rather than the outer one.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {
        Context context_login;
        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;
        SharedPreferenceTimerApi preferenceTimerApi;
        CekPINMNVLoginActivity activity_login;

        public CheckPINKaryawanApiManagerr(CekPINMNVLoginActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            context_login = activity.getApplicationContext();
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            // replaces the outer client with the token-authorised one
            GetStatusPINMNVAfterLoginKaryawan.this.memberApi = retrofit_login.create(MemberAPI.class);
            // Creates the preference store on the activity because doProcessIfCallSuccessNew
            // writes the PIN timer through activity.preferenceTimerApi.
            GetStatusPINMNVAfterLoginKaryawan.this.activity.preferenceTimerApi = new SharedPreferenceTimerApi(activity);
        }

        @Override
        public void call() {
            String username = activity.sharedPrefMgr.getUserName();
            String simcardId = activity.sharedPrefMgr.getSimcardId();
            try {

                // The balance card is shown and the retry layout hidden before the request starts,
                // so a new attempt clears the previous failure state.
                activity.saldo_cardnya.setVisibility(View.VISIBLE);
                activity.lin_coba_kembali.setVisibility(View.GONE);
                showProgressBar();

                // The request carries the stored user name, password, SIM card id and phone
                // number.
                PINresp mttdetail = new PINresp();
                mttdetail.setUserName(activity.sharedPrefMgr.getUserName());
                mttdetail.setPassword(activity.sharedPrefMgr.getPassword());
                mttdetail.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                mttdetail.setPhone(activity.sharedPrefMgr.getNoHp());
                GetStatusPINMNVAfterLoginKaryawan.this.memberApi
                        .checkPINKaryawanNew(mttdetail)
                        .enqueue(new Callback<ResponseAPI<PINresp>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                                ResponseAPI<PINresp> apiResponse = response.body();
                                try {
                                    // A null body throws here and falls into the catch below,
                                    // which shows the CPSE dialog.
                                    if (apiResponse.isStatus()) {
                                        doProcessIfCallSuccessNew(apiResponse);
                                    } else {
                                        closeProgressBar();
                                        Intent intent = new Intent(activity, FormCreatePINActivity.class);
                                        activity.startActivity(intent);
                                    }
                                } catch (Exception ex) {
                                    closeProgressBar();
                                    if (activity != null) {
                                        doProcessIfCallReceivedBusinessFailed("Request tidak dikenali. Dan Coba Beberapa Saat lagi..!! "+"Kode : CPSE");
                                    } else {
                                        activity.saldo_cardnya.setVisibility(View.GONE);
                                        activity.lin_coba_kembali.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                                closeProgressBar();
                                activity.saldo_cardnya.setVisibility(View.GONE);
                                activity.lin_coba_kembali.setVisibility(View.VISIBLE);
                            }
                        });

            } catch (Exception ex) {
                closeProgressBar();
                activity.saldo_cardnya.setVisibility(View.GONE);
                activity.lin_coba_kembali.setVisibility(View.VISIBLE);
            }
        }
    }
}
