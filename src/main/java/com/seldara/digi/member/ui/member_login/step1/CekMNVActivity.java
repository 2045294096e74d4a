package com.seldara.digi.member.ui.member_login.step1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.SilentLogout;
import com.seldara.digi.member.ui.member_login.step1.apiManager.ReqAccessTokenSystemSettingMNVUrlApiManager;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNV.ReqAccessTokenSystemSettingLoginApiManagerMNV;


/**
 * Second login step by the legacy cellular number check (server setting value 2). The address of
 * the check comes from the mnv_url system setting (ReqAccessTokenSystemSettingMNVUrlApiManager);
 * DataCellularCek then runs home/initialize, the webhook and home/callback over the cellular
 * network, and a verified number goes on to the PIN gate (CekPINMNVLoginActivity).
 *
 * Every failure ends in MNVFalse: a dialog with the step's code whose button falls back to the
 * otp_login_kyw setting, which picks PIN or OTP login. Extras: "no_hp", "nama" and "mUsername";
 * the SIM id is the one the password step stored.
 */
public class CekMNVActivity extends AppCompatActivity {

    public String mUsername;
    public String simcardId;
    public String no_hp;
    public String nama;
    public SharedPreferenceManager sharedPrefMgr;

    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cek_mnv);
        sharedPrefMgr = new SharedPreferenceManager(this);
        mProgressView = findViewById(R.id.cek_mnv_progress);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            no_hp = bundle.getString("no_hp");
            nama = bundle.getString("nama");
            mUsername = bundle.getString("mUsername");
        }
        // The fallback from otp_login_kyw reopens this screen without the username.
        if (mUsername == null || "".equals(mUsername)) {
            mUsername = sharedPrefMgr.getUserName();
        }
        simcardId = sharedPrefMgr.getSimcardId();

        checkNumber();
    }

    private void checkNumber() {
        showProgress(true);
        new ReqAccessTokenSystemSettingMNVUrlApiManager(this, "/get_system_setting/mnv_url", "mnv_url",
                no_hp, nama, mUsername).call();
    }

    public void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Tells the user the number could not be verified and offers to go on with PIN/OTP. A text
     * with "Kode" is a step code shown under the generic message; any other text replaces it.
     * The managers call this from network threads too, so it always runs on the UI thread.
     */
    public void MNVFalse(Activity activity, String statusApi) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            showProgress(false);
            try {
                Dialog dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.zm_dialog_cek_mnv);

                NestedScrollView nested_scroll_view = dialog.findViewById(R.id.nested_scroll_view);
                nested_scroll_view.setVisibility(View.VISIBLE);
                TextView txt_pesan = dialog.findViewById(R.id.txt_pesan);
                TextView txt_pesan_info = dialog.findViewById(R.id.txt_pesan_info);
                if (statusApi == null || "".equals(statusApi)) {
                    txt_pesan.setText("Sepertinya koneksi kamu tidak sesuai dengan kartu SIM");
                    txt_pesan_info.setText("Segera update data kamu ke CS PNMDigi..!");
                } else if (statusApi.contains("Kode")) {
                    txt_pesan.setText("Sepertinya koneksi kamu tidak sesuai dengan kartu SIM");
                    txt_pesan_info.setText("Segera update data kamu ke CS PNMDigi..! " + statusApi);
                } else {
                    txt_pesan.setText(statusApi);
                    txt_pesan_info.setText("");
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                AppCompatButton bt_lanjut = dialog.findViewById(R.id.bt_lanjut_mnv);
                bt_lanjut.setOnClickListener(view -> {
                    dialog.dismiss();
                    new ReqAccessTokenSystemSettingLoginApiManagerMNV(CekMNVActivity.this,
                            "/get_system_setting/otp_login_kyw", "otp_login_kyw", no_hp, nama).call();
                });
                dialog.create();
                dialog.show();
            } catch (Exception e) {
                Toast.makeText(CekMNVActivity.this, statusApi, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Leaving the check abandons the login, as on the other second-step screens.
     */
    @Override
    public void onBackPressed() {
        doSilentLogout();
        finish();
    }

    public void doSilentLogout() {
        SilentLogout.run(this);
    }
}
