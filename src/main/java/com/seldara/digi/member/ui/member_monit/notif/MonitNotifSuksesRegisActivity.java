/*
 * Confirms a finished registration and gives one exit: the button opens BottomActivity with the
 * "targetfragment" extra set to "walletmenu", clears the activities above it and closes this
 * screen. Back is ignored, so the user cannot return to the registration steps from here.
 */
package com.seldara.digi.member.ui.member_monit.notif;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

public class MonitNotifSuksesRegisActivity extends AppCompatActivity {
    Button btn_selesai_monit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zh_layout_berhasil_daftar_monit);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initComponent() {

        btn_selesai_monit = (Button) findViewById(R.id.btn_selesai_monit);
        btn_selesai_monit.setOnClickListener(view -> {
            Intent intent = new Intent(MonitNotifSuksesRegisActivity.this, BottomActivity.class);
            intent.putExtra("targetfragment", "walletmenu");
            // CLEAR_TOP reuses an existing BottomActivity in the task and drops the screens
            // stacked above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Left empty so that back does nothing and the button stays the only way out.
     */
    @Override
    public void onBackPressed() {
    }
}
