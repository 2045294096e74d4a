/*
 * Shows an error message from the "pesan" extra under a toolbar titled with the "header" extra.
 * Back, and any options item including the toolbar's up arrow, simply finish the screen and return
 * to whatever launched it. The help button instead routes by the "path" extra to a login,
 * product-menu or dashboard screen, and then always finishes.
 */
package com.seldara.digi.ppob_modul.ui.ppob_notif;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_list_more.ListMenuMorePNM;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;

public class NotifError extends BaseActivity implements View.OnClickListener {

    private FloatingActionButton btn_help;

    private static final String TAG = "NotifTransaksiNya";
    private Toolbar toolbar;

    private TextView produk_dipilih;
    String error;

    private long backPressedTime;
    private Toast backToast;
    private String path_;

    SharedPreferenceManager sharedPrefMgr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_error);
        produk_dipilih = (TextView) findViewById(R.id.produk_dipilih);
        produk_dipilih.setText(getIntent().getStringExtra("pesan"));
        // Kept in a field and passed to initToolbar once the components are wired.
        error = getIntent().getStringExtra("header");
        initComponent();
        // Runs after setContentView because it looks up R.id.toolbar in this layout.
        initToolbar(error);
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);
        btn_help = (FloatingActionButton) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickBantuanListener());
    }

    /**
     * The item is never checked, so every menu item, not only home/up, ends the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private void initToolbar(String header) {
        // Must come before getSupportActionBar() so that the calls below act on this toolbar's
        // action bar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        backPressedHandling();
    }

    private void backPressedHandling() {
        finish();
    }




    //    FORM BANTUAN
    private class OnClickBantuanListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The path is read on each click rather than in onCreate. If reading it throws, path_
            // keeps its previous value.
            try {
                path_ = getIntent().getStringExtra("path");
            } catch (Exception e){
            }

            // Putting the constant first in equals means a missing "path" (null) matches no
            // branch, and the click then only finishes this screen. For example, "bottomnav"
            // clears back to BottomActivity and "sycnlogin" opens LoginDenganPINActivity.
            if ("login".equals(path_)){
                Intent intent = new Intent(NotifError.this, LoginActivity.class);
                startActivityForResult(intent, 999);
            }else
            if ("ppob".equals(path_)){
                Intent intent = new Intent(NotifError.this, ListMenuMorePNM.class);
                startActivityForResult(intent, 999);
            }else
                if ("bottomnav".equals(path_)){
                    Context applicationContext = getApplicationContext();
                    Intent intent = new Intent(applicationContext, BottomActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is set alongside the application context, and
                    // CLEAR_TOP removes any screens above an existing BottomActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivity(intent);
                }else
                if ("sycnlogin".equals(path_)){
                    Context applicationContext = getApplicationContext();
                    Intent intent = new Intent(applicationContext, LoginDenganPINActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivity(intent);
                }
            // Runs after every branch and also when nothing matched, so this screen never stays
            // beneath the one it started.
            finish();
        }
    }
//    END FORM BANTUAN





}
