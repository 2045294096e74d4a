package com.seldara.digi.member.ui.member_splashscreen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.CekDeviceIdFCMActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.CekPINAfterLoginActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

/**
 * Second splash: reads the stored session (the Room Member table and the saved UserName) and
 * opens the screen for it: with a session, the PIN gate (or, for a tapped notification's target,
 * the device check that opens it); with none, StartedPage.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_pnm);

        final SharedPreferenceManager sharedPrefMgr = new SharedPreferenceManager(this);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return !new MemberRepository(SplashActivity.this).getMembers().isEmpty()
                        && !TextUtils.isEmpty(sharedPrefMgr.getUserName());
            }

            @Override
            protected void onPostExecute(Boolean loggedIn) {
                // a stored session passes the PIN gate first; without one the user starts over. A
                // tapped notification's target (screen or url) goes, with a stored session, to the
                // device check that opens it.
                boolean target = !TextUtils.isEmpty(getIntent().getStringExtra("screen"))
                        || !TextUtils.isEmpty(getIntent().getStringExtra("url"));
                Intent nextView = new Intent(SplashActivity.this, loggedIn && target ? CekDeviceIdFCMActivity.class
                        : loggedIn ? CekPINAfterLoginActivity.class : StartedPage.class).putExtras(getIntent());
                startActivity(nextView);
                finish();
            }
        }.execute();
    }
}
