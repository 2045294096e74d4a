/*
 * Checks the signed-in employee's PIN status from the home screen and decides whether to send the
 * user to PIN creation or PIN login. The call method builds a request from the credentials held in
 * the fragment's shared preferences and sends it asynchronously. A true status hands off to
 * doProcessIfCallSuccess, which records the check time and compares now with the stored PIN
 * expiry. A false status opens FormCreatePINActivity, and SSL transport failures replace the host
 * activity with a non-reload error screen.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_login.step2.LoginPINActivity;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;
import com.seldara.digi.member.ui.member_pin.pin_create.FormCreatePINActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetStatusPINKaryawan extends BaseManager implements ApiManager {

    public String TAG = "TEST";
    HomeFragment fragment;
    Context context;
    MemberAPI memberApi;
    MemberRepository memberRepository;
    Retrofit retrofit;

    /**
     * Needs an attached fragment: getActivity() and getContext() are read here to set up the base
     * manager and a Retrofit client.
     */
    public GetStatusPINKaryawan(HomeFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.retrofit = ApiDigiClientNew.buildClient(fragment.getContext());
        this.memberApi = this.retrofit.create(MemberAPI.class);
        this.context = fragment.getContext();
    }

    /**
     * Shows the progress bar first; every branch of the callbacks and the outer catch closes it,
     * except a successful response, where doProcessIfCallSuccess closes it.
     */
    public void call() {
        try {
            showProgressBar();
            PINresp pinresp = new PINresp();
            pinresp.setUserName(this.fragment.sharedPrefMgr.getUserName());
            pinresp.setPassword(this.fragment.sharedPrefMgr.getPassword());
            pinresp.setSimcardId(this.fragment.sharedPrefMgr.getSimcardId());
            pinresp.setPhone(this.fragment.sharedPrefMgr.getNoHp());
            this.memberApi.checkPINKaryawanNew(pinresp).enqueue(new Callback<ResponseAPI<PINresp>>() {
                public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                    // A null body throws on isStatus() and lands in the catch below, which shows
                    // the CPSE error dialog.
                    ResponseAPI<PINresp> body = response.body();
                    try {
                        if (body.isStatus()) {
                            GetStatusPINKaryawan.this.doProcessIfCallSuccess(body);
                        } else {
                            // A false status is not an error here: the user is sent to
                            // FormCreatePINActivity.
                            GetStatusPINKaryawan.this.closeProgressBar();
                            Intent intent = new Intent(GetStatusPINKaryawan.this.fragment.getActivity(), FormCreatePINActivity.class);
                            GetStatusPINKaryawan.this.fragment.startActivity(intent);
                        }
                    } catch (Exception e) {
                        GetStatusPINKaryawan.this.closeProgressBar();
                        // The dialog needs a live activity, so nothing is shown once the fragment
                        // is detached.
                        if (GetStatusPINKaryawan.this.fragment.getActivity() != null) {
                            GetStatusPINKaryawan.this.doProcessIfCallReceivedBusinessFailed("Request tidak dikenali. Dan Coba Beberapa Saat lagi..!! Kode : CPSE");
                        }
                    }
                }

                public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable th) {
                    GetStatusPINKaryawan.this.closeProgressBar();
                    try {
                        // Only SSL-related failures change screens; other failures just close the
                        // progress bar. A null failure message throws and is swallowed by the
                        // empty catch.
                        if ((th.getMessage().contains("SSL") || th.getMessage().contains("ssl")) && GetStatusPINKaryawan.this.fragment.getActivity() != null) {
                            Intent intent = new Intent(GetStatusPINKaryawan.this.fragment.getActivity(), NotifErrorNotReload.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            GetStatusPINKaryawan.this.fragment.startActivity(intent);
                            GetStatusPINKaryawan.this.fragment.getActivity().finish();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            closeProgressBar();
        }
    }

    /**
     * Sends the user to LoginPINActivity when no expiry is stored, or when the hours component of
     * the time since expiry is above 1.
     */
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        String format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        String exp_pin = this.fragment.sharedPrefMgr.getExp_pin();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        closeProgressBar();
        String format2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        // The timer is stored before the expiry check, so it is updated even on the early-return
        // path.
        this.fragment.preferenceTimerApi.setStatusPINTimer(format2);
        if (exp_pin == null || "".equals(exp_pin)) {
            this.fragment.startActivity(new Intent(this.fragment.getActivity(), LoginPINActivity.class));
            return;
        }
        try {
            // Both values go through the same pattern, so the current time is compared at
            // whole-second precision.
            Date parse = simpleDateFormat.parse(exp_pin);
            // elapsed seconds since the PIN expiry time
            long time = (simpleDateFormat.parse(format).getTime() - parse.getTime()) / 1000;
            long secondsPerMinute = 60;
            long minutes = (time / secondsPerMinute) % secondsPerMinute;
            // Example: 7,500 s gives hours = 2, so login is required. 90,000 s (25 h) gives 25 %
            // 24 = 1, so it is not. A future expiry gives a negative or zero value and no
            // redirect.
            long hours = (time / 3600) % 24;
            long years = time / 31536000;
            long days = (time / 86400) % 365;
            Log.i(this.TAG, "Difference between two dates is: ");
            Log.i(this.TAG, years + " years, " + days + " days, " + hours + " hours, " + minutes + " minutes, " + (time % secondsPerMinute) + " seconds");
            if (hours > 1) {
                this.fragment.startActivity(new Intent(this.fragment.getActivity(), LoginPINActivity.class));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message in a CommonDialog, with an OK callback registered after show().
     */
    public void doProcessIfCallReceivedBusinessFailed(String str) {
        final CommonDialog commonDialog = new CommonDialog(this.fragment.getActivity(), str);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> this.dialog.dismiss());
    }
}
