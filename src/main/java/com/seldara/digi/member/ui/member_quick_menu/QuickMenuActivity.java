package com.seldara.digi.member.ui.member_quick_menu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

/**
 * Where a confirmed login lands (after the OTP or PIN step, the PIN gate of a stored session, or
 * the PIN re-entry). It greets the member stored at login and leads on to the dashboard. On
 * opening it re-syncs the stored member with the server (GetSycnDataApiManagerQuickmenu); a
 * blocked or changed member is logged out silently from there.
 */
public class QuickMenuActivity extends AppCompatActivity {

    public SharedPreferenceManager sharedPrefMgr;
    private MemberRepository memberRepository;

    TextView nameLabel;
    Button dashboardButton;

    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";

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
    }

    /**
     * Ends the session without asking: tokens, the stored member, the cached photos and the
     * preferences are cleared, then StartedPage opens as a new task.
     */
    public void doSilentLogout() {
        try {
            TokenManager tokenManager = new TokenManager(getApplicationContext());
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    memberRepository = new MemberRepository(getApplicationContext());
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent i = new Intent(getApplicationContext(), StartedPage.class);
                    try {
                        File photo = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File nameProfile = new File(photo, PROFILE_FILE_NAME);
                        File myqrMember = new File(photo, QRCODE_MEMBER_FILE_NAME);
                        if (nameProfile.exists()) {
                            nameProfile.delete();
                        }
                        if (myqrMember.exists()) {
                            myqrMember.delete();
                        }
                    } catch (Exception e) {
                    }

                    sharedPrefMgr.clear();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }.execute();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
