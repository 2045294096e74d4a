package com.seldara.digi.member.ui.member_quick_menu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.SilentLogout;
import com.seldara.digi.fcm_services.helpers.FCMHelper;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;


/**
 * Where a confirmed login lands (after the OTP or PIN step, the PIN gate of a stored session, or
 * the PIN re-entry). It greets the member stored at login and leads on to the dashboard. On
 * opening it re-syncs the stored member with the server (GetSycnDataApiManagerQuickmenu); a
 * blocked or changed member is logged out silently from there. It also sends the device's FCM
 * token for the member, which the login cleared so that it goes once (FCMHelper).
 */
public class QuickMenuActivity extends AppCompatActivity {

    public SharedPreferenceManager sharedPrefMgr;

    TextView nameLabel;
    Button dashboardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_menu);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(this);

        nameLabel = (TextView) findViewById(R.id.quick_menu_nama);
        String name = sharedPrefMgr.getMemberName();
        if (name == null || "".equals(name)) {
            name = sharedPrefMgr.getUserName();
        }
        nameLabel.setText(getString(R.string.quick_menu_greeting, name == null ? "" : name));

        dashboardButton = (Button) findViewById(R.id.btn_quick_menu_beranda);
        dashboardButton.setOnClickListener(view -> {
            startActivity(new Intent(QuickMenuActivity.this, BottomActivity.class));
        });

        new GetSycnDataApiManagerQuickmenu(this, "/members/authenticating").call();
        FCMHelper.sendRegistrationToServer(this);
    }

    /**
     * Ends the session without asking: tokens, the stored member, the cached photos and the
     * preferences are cleared, then StartedPage opens as a new task.
     */
    public void doSilentLogout() {
        SilentLogout.run(this);
    }
}
