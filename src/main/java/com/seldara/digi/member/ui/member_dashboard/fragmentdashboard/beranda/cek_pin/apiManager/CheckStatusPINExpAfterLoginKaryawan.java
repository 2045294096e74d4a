/*
 * Runs the post-login PIN-age check for CekPINAfterLoginActivity as two chained network calls.
 * call first requests an access token for the given url, username and SIM card id. On success, the
 * token builds an authorised client in the inner manager, which posts username, password, SIM card
 * id and phone to the PIN-expiry endpoint. doProcessIfCallSuccessNew then reads the returned day
 * count, caches it, and either shows the change-PIN popup or routes by time of day and the age of
 * the stored PIN expiry time. Failures show toasts, a dialog or the activity's retry panel, and a
 * false status opens PIN creation.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.apiManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.CekPINAfterLoginActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginPINActivity;
import com.seldara.digi.member.ui.member_pin.pin_create.FormCreatePINActivity;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The outer manager fetches the token and interprets the PIN-age result, while the inner manager
 * makes the authorised PIN request.
 */
public class CheckStatusPINExpAfterLoginKaryawan extends BaseManager implements ApiManager  {
    Retrofit retrofit;
    MemberAPI memberApi;
    Context context;
    String url;
    public String TAG = "TEST";
    /**
     * The activity's sharedPrefMgr, preferenceTimerApi, saldo_cardnya and lin_coba_kembali fields
     * and its getPopUpChangePIN and pinOrQuick methods are used directly.
     */
    CekPINAfterLoginActivity activity;
    public CheckStatusPINExpAfterLoginKaryawan(CekPINAfterLoginActivity activity  , String url) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        // This client carries no token yet and is used only for the token request.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            String username = activity.sharedPrefMgr.getUserName();

            // The same AccessToken type is used both as the request body and as the response
            // content.
            AccessToken bodyReq = new AccessToken();
            bodyReq.setUrl(url);
            bodyReq.setUserName(username);
            bodyReq.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            memberApi.accessTokenV1bind(bodyReq).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // A missing body shows a toast only; no retry panel is shown, and the chain
                    // stops.
                    if(responseAPI == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    }
                    else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if(responseAPI.getMessage()!=null && !"".equals(responseAPI.getMessage())) {
                        // When the server gives a message with a false status, that message is
                        // shown as is.
                        String messageServer = responseAPI.getMessage();
                        Toast.makeText(activity.getApplicationContext(), messageServer, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // A network failure also ends the chain with just a toast.
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are reported only when an
            // activity is attached.
            if (CheckStatusPINExpAfterLoginKaryawan.this.activity != null) {
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The police access token from the content becomes the credential for the inner manager's
        // client.
        AccessToken accessToken = (AccessToken)responseAPI.getContent();
        if (accessToken != null) {
            CheckPINKaryawanApiManagerr manager = new CheckPINKaryawanApiManagerr(activity,  accessToken.getPolice_access_token());
            manager.call();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Treats the response content as the number of days since the PIN was last changed, then
     * decides what to show or open.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        GregorianCalendar gregCal = new GregorianCalendar();
        int hr = gregCal.get(Calendar.HOUR);
        int min = gregCal.get(Calendar.MINUTE);
        int pagi = gregCal.get(Calendar.AM_PM);
        try {
            if (pagi == 1) { //pm
                // Calendar.HOUR is 0–11, so adding 12 in PM gives a 0–23 hour for the window
                // checks below.
                hr = hr + 12;
            }
            if (responseAPI.getContent() != null && !"".equals(responseAPI.getContent())) {
                String message = String.valueOf(responseAPI.getContent());
                // Non-numeric content throws NumberFormatException, and the outer catch turns that
                // into the retry panel.
                int hari = Integer.valueOf(message);
                // The raw day count is stored as PopUpChangePINStatus before deciding, so it is
                // saved in both branches.
                activity.sharedPrefMgr.setPopUpChangePINStatus(String.valueOf(responseAPI.getContent()));
                //  lebih dari 90 hari belum ganti PIN, tampilkan popup
                if (hari > 90) {
                    // For example, content 120 shows the popup with 120 days; in this branch the
                    // popup timer is not updated.
                    closeProgressBar();
                    activity.getPopUpChangePIN(activity, String.valueOf(hari));
                } else {
                    closeProgressBar();
                    String dateAkunLama = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                    // Records when this check passed without a popup, in the same pattern used to
                    // read it back.
                    activity.preferenceTimerApi.setCekPopUpChangePINTimer(dateAkunLama);
                    String dateAkunLama2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                    String dateAkunLamapin = activity.sharedPrefMgr.getExp_pin();
                    SimpleDateFormat Clock1SimpleDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    if (dateAkunLamapin != null && !"".equals(dateAkunLamapin)) {

                        Date datesAwal = null;
                        try {
                            datesAwal = Clock1SimpleDate.parse(dateAkunLamapin);
                            Date datesAkhir = Clock1SimpleDate.parse(dateAkunLama2);

                            //String to milisecond
                            long difference = datesAkhir.getTime() - datesAwal.getTime();

                            //get time difference in seconds
                            long seconds = difference / 1000 % 60;
                            long minutes = difference / (60 * 1000) % 60;
                            // hours is the hour part of the gap modulo 24. For example, a gap of
                            // 1h05m gives 1 and 40 minutes gives 0.
                            long hours = difference / (60 * 60 * 1000) % 24;
                            long years = difference / (365L * 24 * 60 * 60 * 1000);
                            long days = difference / (24 * 60 * 60 * 1000) % 365;
                            Log.i(TAG, "Difference between two dates is: ");
                            Log.i(TAG, years + " years, " + days + " days, " + hours + " hours, " + minutes + " minutes, "
                                    + seconds + " seconds");

                            // The hours 07–08 and 16–19 take priority over the age test and leave
                            // the choice to the activity's pinOrQuick.
                            if (hr == 7 || hr == 8 || hr == 16 || hr == 17 || hr == 18 || hr == 19) {
                                activity.pinOrQuick();
                            }
                            else if (hours >= 1) {
                                // At least one hour-part since the stored expiry time means
                                // re-entering the PIN; this activity is not finished here.
                                Intent intent = new Intent(activity, LoginPINActivity.class);
                                activity.startActivity(intent);
                            } else {
                                // Under an hour, the user goes to the quick menu and this activity
                                // closes.
                                Intent intent = new Intent(activity, QuickMenuActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                            activity.saldo_cardnya.setVisibility(View.GONE);
                            activity.lin_coba_kembali.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Without a stored expiry time, outside the hour windows the user is
                        // always sent to PIN login.
                        if (hr == 7 || hr == 8 || hr == 16 || hr == 17 || hr == 18 || hr == 19) {
                            activity.pinOrQuick();
                        } else {
                            Intent intent = new Intent(activity, LoginPINActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            } else {
                // Null or empty content is treated as a failed check and shows the retry panel.
                closeProgressBar();
                activity.saldo_cardnya.setVisibility(View.GONE);
                activity.lin_coba_kembali.setVisibility(View.VISIBLE);
            }
        } catch (Exception d) {
            // Any exception while deciding, such as a bad number, falls back to the retry panel.
            closeProgressBar();
            activity.saldo_cardnya.setVisibility(View.GONE);
            activity.lin_coba_kembali.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void doProcessIfCallReceivedBusinessFailed(String messageServer) {
            // After the user confirms the server message, the retry panel replaces the loading
            // area.
            final CommonDialog commonDialog = new CommonDialog(activity, messageServer);
            commonDialog.show();
            commonDialog.setCommonDialogAfterOkInterface(() -> {
                commonDialog.dismiss();
                activity.saldo_cardnya.setVisibility(View.GONE);
                activity.lin_coba_kembali.setVisibility(View.VISIBLE);
            });
    }

    /**
     * Performs the authorised PIN-expiry request and passes a true status on to the outer
     * doProcessIfCallSuccessNew.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {
        CekPINAfterLoginActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;
        public CheckPINKaryawanApiManagerr(CekPINAfterLoginActivity activity2 , String auth_token_gate_police) {
            super(activity2);
            activity_login = activity2;
            context_login = activity_login.getApplicationContext();
            // The client is built with the police access token, so requests from it carry that
            // credential.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login,auth_token_gate_police);
            // The inner class declares no memberApi, so this replaces the outer manager's field
            // with the authorised API.
            memberApi = retrofit_login.create(MemberAPI.class);
            // The activity's shared-preference manager is replaced with a fresh instance before
            // the request reads from it.
            activity.sharedPrefMgr = new SharedPreferenceManager(activity2);
        }

        @Override
        public void call() {
            String username = activity.sharedPrefMgr.getUserName();
            String simcard = activity.sharedPrefMgr.getSimcardId();
            try{
                // The loading area is shown and the retry panel hidden before the request, so a
                // retry from a failed state resets the screen.
                activity.saldo_cardnya.setVisibility(View.VISIBLE);
                activity.lin_coba_kembali.setVisibility(View.GONE);
                showProgressBar();

                PINresp bodyreq = new PINresp();
                bodyreq.setUserName(activity.sharedPrefMgr.getUserName());
                bodyreq.setPassword(activity.sharedPrefMgr.getPassword());
                bodyreq.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                bodyreq.setPhone(activity.sharedPrefMgr.getNoHp());

                memberApi.checkPINExpKaryawanNew(bodyreq).enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        ResponseAPI<String> responseAPI = response.body();
                        try {
                            // A null body throws here, and the catch turns it into the CPSE error
                            // dialog.
                            if (responseAPI.isStatus()) {
                                doProcessIfCallSuccessNew(responseAPI);
                            } else {
                                // A false status sends the user to create a PIN, and the activity
                                // stays open beneath it.
                                closeProgressBar();
                                Intent intent = new Intent(activity, FormCreatePINActivity.class);
                                activity.startActivity(intent);
                            }
                        }catch (Exception d) {
                            closeProgressBar();
                            // The error dialog is shown only when the outer activity is set;
                            // otherwise the retry panel is shown directly.
                            if (CheckStatusPINExpAfterLoginKaryawan.this.activity != null) {
                                doProcessIfCallReceivedBusinessFailed("Request tidak dikenali. Dan Coba Beberapa Saat lagi..!! Kode : CPSE");
                            } else {
                                activity.saldo_cardnya.setVisibility(View.GONE);
                                activity.lin_coba_kembali.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        // A network failure closes the progress bar and shows the retry panel.
                        closeProgressBar();
                        activity.saldo_cardnya.setVisibility(View.GONE);
                        activity.lin_coba_kembali.setVisibility(View.VISIBLE);
                    }
                });
            }catch(Exception e) {
                // Exceptions while building or enqueuing the request have the same outcome as a
                // network failure.
                closeProgressBar();
                activity.saldo_cardnya.setVisibility(View.GONE);
                activity.lin_coba_kembali.setVisibility(View.VISIBLE);
            }
        }
    }
}
