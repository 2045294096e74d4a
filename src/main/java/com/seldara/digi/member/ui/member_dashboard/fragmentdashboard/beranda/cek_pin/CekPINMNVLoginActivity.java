/*
 * Decides where a user goes after login by checking stored PIN-check timestamps and then either
 * opening the quick menu, asking the server for PIN status or age, or showing a change-PIN prompt.
 * onCreate shows a loading layout and runs checkTimerPIN once. checkTimerPIN compares the stored
 * PIN expiry time and the last status-check time against now, and either calls getStatusPIN or
 * hands off to checkPINExp. checkPINExp uses the last change-PIN popup time, the cached day count
 * and the hour of day to choose between the quick menu, the PIN-age API and getPopUpChangePIN.
 * Parse failures show a retry panel whose button calls getStatusPIN again.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.apiManager.CheckStatusPINExpMNVAfterLoginKaryawan;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.apiManager.GetStatusPINMNVAfterLoginKaryawan;
import com.seldara.digi.member.ui.member_pin.pin_change.CheckPINActivity;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;
import com.seldara.library.utils.AESCrypt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CekPINMNVLoginActivity extends AppCompatActivity  {
    public SharedPreferenceManager sharedPrefMgr;
    private String TAG = "TEST";
    /**
     * saldo_cardnya is the normal loading area and lin_coba_kembali the retry panel; failure paths
     * hide the first and show the second.
     */
    public LinearLayout saldo_cardnya,lin_coba_kembali;
    public Button btn_coba_lagi;
    /**
     * Holds the StatusPINTimer and CekPopUpChangePINTimer timestamps, both read back with the
     * pattern dd-MM-yyyy HH:mm:ss.
     */
    public SharedPreferenceTimerApi preferenceTimerApi;
    public GetStatusPINMNVAfterLoginKaryawan statusPINMNVAfterLoginKaryawan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The security check runs again on every start and resume, not only at creation.
        DoubleCheckedSecurity.doubleCheckSecurity(CekPINMNVLoginActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(CekPINMNVLoginActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The preference managers must be created before checkTimerPIN runs, because it reads from
     * both of them straight away.
     */
    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        preferenceTimerApi = new SharedPreferenceTimerApi(this);
        saldo_cardnya = findViewById(R.id.saldo_cardnya);
        lin_coba_kembali = findViewById(R.id.lin_coba_kembali);
        btn_coba_lagi = findViewById(R.id.btn_coba_lagi);
        checkTimerPIN();
        // Retry goes straight to the status API and skips the timer checks.
        btn_coba_lagi.setOnClickListener(v -> {
            getStatusPIN();
        });
    }

    public void getStatusPIN(){
        // A new manager is built on every call, and the field keeps the most recent one.
        statusPINMNVAfterLoginKaryawan = new GetStatusPINMNVAfterLoginKaryawan(this,"/members/check_pin");
        statusPINMNVAfterLoginKaryawan.call();
    }

    /**
     * Works out how long ago the stored PIN expiry time was. It sends a fixed demo account to the
     * quick menu, refreshes status from the API when needed, and otherwise delegates to
     * checkPINExp.
     */
    private void checkTimerPIN() {
        //cek masa exp pin yang disimpan di sharef pref dimana masa exp dihitung dari waktu user 1 jam
        String username = sharedPrefMgr.getUserName();
        String password ="";
        try {
            // If decryption throws, password stays empty, so the demo comparison fails and the
            // normal path runs.
            password = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Now is formatted and later parsed with the same pattern, so both dates have whole-second
        // precision.
        String dateAkunLama = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        String dateAkunLama2 = sharedPrefMgr.getExp_pin();
        SimpleDateFormat Clock1SimpleDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // A missing or empty expiry time skips the time checks and goes to the demo test or the
        // API.
        if (dateAkunLama2 != null && !"".equals(dateAkunLama2)) {

            Date datesAwal = null;
            try {
                datesAwal = Clock1SimpleDate.parse(dateAkunLama2);
                Date datesAkhir = Clock1SimpleDate.parse(dateAkunLama);

                //String to milisecond
                long difference = datesAkhir.getTime() - datesAwal.getTime();

                //get time difference in seconds
                long seconds = difference / 1000 % 60;
                long minutes = difference / (60 * 1000) % 60;
                // hours is only the hour part within a day, that is modulo 24. For example, 3h20m
                // gives 3, 26h gives 2 and 40 minutes gives 0.
                long hours = difference / (60 * 60 * 1000) % 24;
                long years = difference / (365L * 24 * 60 * 60 * 1000);
                long days = difference / (24 * 60 * 60 * 1000) % 365;
                Log.i(TAG, "Difference between two dates is: ");
                Log.i(TAG, years + " years, " + days + " days, " + hours + " hours, " + minutes + " minutes, "
                        + seconds + " seconds");
                //  cek selisih jam dari exp pin yang disimpan di sharedpref
                if (hours > 1) {
                    // The demo account never calls the server and goes straight to the quick menu.
                    if ("demouser".equals(username) && "<DEMO_PASSWORD>".equals(password)) {
                        Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
                        startActivity(intent);
                        finish();
                    } else {

                        // With no recorded status-check time, the status is fetched again from the
                        // API.
                        if (preferenceTimerApi.getStatusPINTimer() != null && !"".equals(preferenceTimerApi.getStatusPINTimer())) {
                            String dateStatusPIN = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                            String tipe_Context_Login_statuspinTimerAPI = preferenceTimerApi.getStatusPINTimer();

                            Date tipe_Context_Login_dateStatusPIN_awalDAte = null;
                            try {
                                tipe_Context_Login_dateStatusPIN_awalDAte = Clock1SimpleDate.parse(tipe_Context_Login_statuspinTimerAPI);
                                Date tipe_Context_Login_dateStatusPIN_akhirDate = Clock1SimpleDate.parse(dateStatusPIN);


                                long tipe_Context_Login_dateStatusPIN_difference = tipe_Context_Login_dateStatusPIN_akhirDate.getTime() - tipe_Context_Login_dateStatusPIN_awalDAte.getTime();
                                // Counts whole minutes since the last status check. For example,
                                // 6m10s gives 6, which is more than 5, so getStatusPIN runs; 5m59s
                                // gives 5, so checkPINExp runs.
                                long tipe_Context_Login_dateStatusPIN_minutes = tipe_Context_Login_dateStatusPIN_difference / (60 * 1000);

                                //jika lebih dari 5 menit maka get status lagi dari response API
                                if (tipe_Context_Login_dateStatusPIN_minutes > 5) {
                                    getStatusPIN();
                                } else {
                                    //cek masa berlaku PIN
                                    checkPINExp();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // An unparsable timestamp leaves the user on the retry panel
                                // rather than navigating.
                                saldo_cardnya.setVisibility(View.GONE);
                                lin_coba_kembali.setVisibility(View.VISIBLE);
                            }

                        } else {
                            getStatusPIN();
                        }
                    }

                } else {
                    //cek masa berlaku PIN
                    checkPINExp();
                }
            } catch (ParseException e) {
                e.printStackTrace();
                saldo_cardnya.setVisibility(View.GONE);
                lin_coba_kembali.setVisibility(View.VISIBLE);
            }

        } else {
            // The demo account goes straight to the quick menu even when no expiry time is stored.
            if ("demouser".equals(username) && "<DEMO_PASSWORD>".equals(password)) {
                Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
                startActivity(intent);
                finish();
            } else {
                getStatusPIN();
            }
        }
    }

    /**
     * Chooses between the quick menu, the PIN-age API and the change-PIN popup. It uses how long
     * ago the popup timer was set, the current hour and the cached day count.
     */
    public void checkPINExp (){
        try {
            String username = sharedPrefMgr.getUserName();
            String password = "";
            try {
                password = AESCrypt.decrypt(sharedPrefMgr.getPassword());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no popup timer stored, the method skips the day count and goes to the demo and
            // hour checks in the else branch.
            if(preferenceTimerApi.getCekPopUpChangePINTimer() != null && !"".equals(preferenceTimerApi.getCekPopUpChangePINTimer())) {

                SimpleDateFormat Clock1SimpleDate_login = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String tipe_Context_Login_dates = Clock1SimpleDate_login.format(new Date());
                String tipe_Context_Login_dateStatusPIN_awalDAte1 = preferenceTimerApi.getCekPopUpChangePINTimer();

                Date tipe_Context_Login_dateStatusPIN_awalDAte = null;
                try {
                    tipe_Context_Login_dateStatusPIN_awalDAte = Clock1SimpleDate_login.parse(tipe_Context_Login_dateStatusPIN_awalDAte1);
                    Date tipe_Context_Login_dateStatusPIN_akhirDate = Clock1SimpleDate_login.parse(tipe_Context_Login_dates);


                    long tipe_Context_Login_dateStatusPIN_difference = tipe_Context_Login_dateStatusPIN_akhirDate.getTime() - tipe_Context_Login_dateStatusPIN_awalDAte.getTime();
                    long tipe_Context_Login_dateStatusPIN_minutes = tipe_Context_Login_dateStatusPIN_difference / (60 * 1000) % 60;
                    // Whole days since the popup timer, modulo 365. For example, 50 hours gives 2,
                    // which is more than 1, so the PIN-age API is called unless the demo or hour
                    // rule applies.
                    long days = (tipe_Context_Login_dateStatusPIN_difference / (24 * 60 * 60 * 1000)) % 365;

                    if (days > 1) {
                        if ("demouser".equals(username) && "<DEMO_PASSWORD>".equals(password)) {
                            Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            GregorianCalendar gregCal = new GregorianCalendar();
                            // Calendar.HOUR is 0–11, and adding 12 for PM gives a 0–23 hour. The 7
                            // or 8 test therefore matches 07:00–08:59 local time, which skips the
                            // server check.
                            int hr = gregCal.get(Calendar.HOUR);
                            int pagi = gregCal.get(Calendar.AM_PM);
                            if (pagi == 1) { //pm
                                hr = hr + 12;
                            }
                            if (hr == 7 || hr == 8) {
                                Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
                                startActivity(intent);
                                finish();
                            } else {

                                // Asks the PIN-age endpoint; what happens next is up to that
                                // manager's callbacks.
                                CheckStatusPINExpMNVAfterLoginKaryawan manager = new CheckStatusPINExpMNVAfterLoginKaryawan(this,"/members/check_pin_age");
                                manager.call();
                            }
                        }
                    } else {

                        // Within a day of the last popup check, the cached day count is used
                        // instead of calling the server, except in the 07:00–08:59 window.
                        GregorianCalendar gregCal = new GregorianCalendar();
                        int hr = gregCal.get(Calendar.HOUR);
                        int pagi = gregCal.get(Calendar.AM_PM);
                        if (pagi == 1) { //pm
                            hr = hr + 12;
                        }
                        if (hr == 7 || hr == 8) {
                            Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            if (sharedPrefMgr.getPopUpChangePINStatus() != null && !"".equals(sharedPrefMgr.getPopUpChangePINStatus())) {
                                // The cached value must be numeric. If it is not, Integer.valueOf
                                // throws NumberFormatException, which only the outer catch
                                // handles, and the user is sent to the quick menu.
                                int hari = Integer.valueOf(sharedPrefMgr.getPopUpChangePINStatus());
                                // For example, a cached 91 shows the popup, while 90 goes to the
                                // quick menu.
                                if (hari > 90) {
                                    getPopUpChangePIN(this, String.valueOf(hari));
                                } else {
                                    Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                CheckStatusPINExpMNVAfterLoginKaryawan manager = new CheckStatusPINExpMNVAfterLoginKaryawan(this,"/members/check_pin_age");
                                manager.call();
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Here a parse failure falls through to the quick menu, unlike checkTimerPIN,
                    // which shows the retry panel.
                    Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            else {
                if ("demouser".equals(username) && "<DEMO_PASSWORD>".equals(password)) {
                    Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
                    startActivity(intent);
                    finish();
                } else {

                    // Same 24-hour conversion and 07:00–08:59 skip as above, used when no popup
                    // timer exists.
                    GregorianCalendar gregCal = new GregorianCalendar();
                    int hr = gregCal.get(Calendar.HOUR);
                    int pagi = gregCal.get(Calendar.AM_PM);
                    if (pagi == 1) { //pm
                        hr = hr + 12;
                    }
                    if (hr == 7 || hr == 8) {
                        Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
                        startActivity(intent);
                        finish();
                    } else {

                        CheckStatusPINExpMNVAfterLoginKaryawan manager = new CheckStatusPINExpMNVAfterLoginKaryawan(this,"/members/check_pin_age");
                        manager.call();
                    }
                }
            }
        }catch(Exception c){
            // Any other exception, for example a failed number parse, also ends in the quick menu.
            Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Shows a full-screen dialog that tells the user how many days have passed since the PIN was
     * changed. The only ways out are the quick menu or the PIN change screen. A null activity
     * shows nothing.
     */
    public void getPopUpChangePIN(Activity activity, String hari){
        if(activity!=null) {
            final Dialog dialog_exp = new Dialog(activity,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            // Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons
            // must be pressed.
            dialog_exp.setCancelable(false);
            dialog_exp.setContentView(R.layout.zl_dialog_notif_pin);
            NestedScrollView slide_pakeOTP = dialog_exp.findViewById(R.id.nested_scroll_views_pin);
            slide_pakeOTP.setVisibility(View.VISIBLE);
            dialog_exp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txt_pesan = dialog_exp.findViewById(R.id.txt_pesan);
            // hari is inserted as given, so the caller's day count appears verbatim in the
            // message.
            txt_pesan.setText("Kelihatannya akun kamu sudah "+ hari + " hari belum mengganti PIN.\nYuk jaga keamanan akun PNMDigi!");
            Button bt_lain_kali = dialog_exp.findViewById(R.id.bt_lain_kali);
            bt_lain_kali.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_exp.dismiss();
                    // The intent uses this activity as context, but the start and finish go
                    // through the activity argument.
                    Intent intent = new Intent(CekPINMNVLoginActivity.this, QuickMenuActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
            Button bt_change_pin = dialog_exp.findViewById(R.id.bt_change_pin);
            bt_change_pin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_exp.dismiss();
                    Intent intent = new Intent(CekPINMNVLoginActivity.this, CheckPINActivity.class);
                    // NEW_TASK with CLEAR_TASK clears the existing task, so this activity is
                    // removed even though finish is not called.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });

            // The dialog is created before it is shown, and the window background is already
            // transparent so only the layout's own drawing is visible.
            dialog_exp.create();
            dialog_exp.show();
        }
    }
}
