/*
 * Shows a join screen and takes the user through a verification step before the join request is
 * sent. On create it logs the page and starts the info request. The join button asks for
 * confirmation, and getStatusSystemSettingReferral then reads a server setting to choose between
 * the PIN and OTP screens, both started with request code 111. When either returns RESULT_OK,
 * onActivityResult stores the returned ipaddress, otp and pin in public fields and only then calls
 * saveRefCode. The join manager is therefore built with this activity after those fields are
 * filled.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.ui.CommonDialogNotifChooise;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.apiManager.AgenSahabatDigiApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.apiManager.GetInfoReferralCodeApiManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.otpSahabatDigi.SahabatDigiOtpActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.pinSahabatDigi.SahabatDigiPINActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SahabatDigiFirstActivity extends AppCompatActivity {

    /**
     * These stay empty strings until a verification screen returns RESULT_OK with request code
     * 111.
     */
    public String ipaddress = "";
    public String pin = "";
    public String otp = "";
    public SharedPreferenceManager sharedPrefMgr;
    public WebView wv_informasi_referral;
    public LinearLayout sedang_muat_info_referral;
    public LinearLayout lin_informasi_referral;
    AgenSahabatDigiApiManager agenSahabatDigiApiManager;
    GetInfoReferralCodeApiManager infoReferralCodeApiManager;
    private Button btn_gabung;
    private Button btn_kembali_sahabat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sahabat_digi);

        Formatter.firebaseLog(this, "SAHABAT_DIGI", "HALAMAN");

        initComponent();
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        btn_gabung = (Button) findViewById(R.id.btn_gabung);
        btn_kembali_sahabat = (Button) findViewById(R.id.btn_kembali_sahabat);
        wv_informasi_referral = (WebView) findViewById(R.id.wv_informasi_referral);
        sedang_muat_info_referral = (LinearLayout) findViewById(R.id.sedang_muat_info_referral);
        lin_informasi_referral = (LinearLayout) findViewById(R.id.lin_informasi_referral);

        btn_gabung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is requested until the user confirms. "Nanti" only dismisses the dialog,
                // while "Yakin" dismisses it and starts the verification choice for the stored
                // phone number under module "otp_referral_register".
                final CommonDialogNotifChooise commonDialogGagal = new CommonDialogNotifChooise(
                        SahabatDigiFirstActivity.this, "Konfirmasi", "Apakah anda yakin ingin bergabung dengan Sahabat Digi?", "Nanti", "Yakin");
                commonDialogGagal.show();
                commonDialogGagal.setCommonDialogAfterNantiInterface(() -> commonDialogGagal.dismiss());
                commonDialogGagal.setCommonDialogAfterLanjutInterface(() -> {
                    commonDialogGagal.dismiss();
                    getStatusSystemSettingReferral(SahabatDigiFirstActivity.this, "otp_referral_register", sharedPrefMgr.getNoHp());
                });
            }
        });
        btn_kembali_sahabat.setOnClickListener(v -> {
            finish();
        });

        // The info request starts as soon as the views are found, whether or not the user joins.
        informasiReferral();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // 111 is the request code used when starting the OTP / PIN screens
        if ( requestCode == 111) {
            // Only a successful result continues. A cancelled verification leaves the fields as
            // they were and sends nothing.
            if ( resultCode == RESULT_OK ) {
                // A null data intent throws here, and the catch resets all three fields to empty
                // strings; saveRefCode still runs afterwards. An extra that is simply absent comes
                // back as null without throwing.
                try {
                    this.ipaddress = data.getStringExtra("ipaddress");
                    this.otp = data.getStringExtra("otp");
                    this.pin = data.getStringExtra("pin");
                } catch (Exception ex) {
                    this.ipaddress = "";
                    this.otp = "";
                    this.pin = "";
                }

                saveRefCode();

            }
        }

    }

    private void saveRefCode() {
        // A new manager is built on each successful verification and given this activity, after
        // the fields above have been set.
        agenSahabatDigiApiManager = new AgenSahabatDigiApiManager(SahabatDigiFirstActivity.this);

        agenSahabatDigiApiManager.call();
    }

    private void informasiReferral() {
        infoReferralCodeApiManager = new GetInfoReferralCodeApiManager(SahabatDigiFirstActivity.this);

        infoReferralCodeApiManager.call();
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Every screen it opens is started with the phone number as "no_hp" and request code 111, so
     * onActivityResult handles the result either way. The loading dialog is shown before the
     * request is queued and dismissed in each callback branch.
     */
    public void getStatusSystemSettingReferral(final Activity activity, String module_name, final String no_hp) {
        Dialog loadingBar = new Dialog(activity);
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(activity).create(CommonAPI.class);

            final String status_loading_bar = "1";
            initilizeProgressBar(activity, loadingBar, status_loading_bar);
            Call<ResponseAPI<SystemSetting>> call = api.getSystemSettingNew(module_name);
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // A missing body, a false status, a network failure and an exception while
                    // building the call each open the OTP screen. Only a successful response whose
                    // sys_val parses to 0 opens the PIN screen.
                    final ResponseAPI<SystemSetting> body = response.body();
                    if (body == null) {
                        Intent intent = new Intent(activity, SahabatDigiOtpActivity.class);
                        intent.putExtra("no_hp", no_hp);
                        activity.startActivityForResult(intent, 111);

                        final String status_loading_bar = "0";
                        initilizeProgressBar(activity, loadingBar, status_loading_bar);
                    } else {
                        if (body.isStatus()) {

                            SystemSetting systemSetting = body.getContent();
                            int sys_val;
                            // A sys_val that isn't an integer becomes -1 and takes the OTP branch,
                            // so "0" opens PIN while "1" or "abc" opens OTP.
                            try {
                                sys_val = Integer.parseInt(systemSetting.getSys_val());
                            } catch (NumberFormatException e) {
                                sys_val = -1;
                            }
                            systemSetting.getMessage();

                            // sys_val 0 means verification by PIN, otherwise by OTP
                            if (sys_val == 0) {
                                Intent intent = new Intent(activity, SahabatDigiPINActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                activity.startActivityForResult(intent, 111);

                                final String status_loading_bar = "0";
                                initilizeProgressBar(activity, loadingBar, status_loading_bar);
                            } else {
                                Intent intent = new Intent(activity, SahabatDigiOtpActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                activity.startActivityForResult(intent, 111);

                                final String status_loading_bar = "0";
                                initilizeProgressBar(activity, loadingBar, status_loading_bar);
                            }
                        } else {
                            Intent intent = new Intent(activity, SahabatDigiOtpActivity.class);
                            intent.putExtra("no_hp", no_hp);
                            activity.startActivityForResult(intent, 111);

                            final String status_loading_bar = "0";
                            initilizeProgressBar(activity, loadingBar, status_loading_bar);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {

                    Intent intent = new Intent(activity, SahabatDigiOtpActivity.class);
                    intent.putExtra("no_hp", no_hp);
                    activity.startActivityForResult(intent, 111);

                    final String status_loading_bar = "0";
                    initilizeProgressBar(activity, loadingBar, status_loading_bar);

                }
            });

        } catch (Exception ex) {
            Intent intent = new Intent(activity, SahabatDigiOtpActivity.class);
            intent.putExtra("no_hp", no_hp);
            activity.startActivityForResult(intent, 111);
        }
    }

    /**
     * Status "1" builds and shows a title-less, full-screen dialog with a transparent background;
     * any other status only dismisses it. Android requires requestWindowFeature to come before
     * setContentView, so the show path needs a dialog that hasn't been shown through here before.
     */
    public static void initilizeProgressBar(Activity context, Dialog dialog_load, String status_dialog) {
        if ("1".equals(status_dialog)) {
            dialog_load.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_load.setContentView(R.layout.z_dialog_loading);
            dialog_load.setCancelable(true);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog_load.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog_load.getWindow().setAttributes(lp);
            dialog_load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_load.show();
        } else {
            dialog_load.dismiss();
        }
    }


}
