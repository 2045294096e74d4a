/*
 * Shows the opening screen of the registration flow. The activate button opens
 * RegisMonitSecondActivity and closes this screen, and the back text only closes it.
 * DoubleCheckedSecurity runs on every resume.
 */
package com.seldara.digi.member.ui.member_monit.registrasi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;

public class RegisMonitFirstActivity extends AppCompatActivity {

    private Button  btn_aktifkan_monit_dua;
    private TextView button_kembali_monit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zh_layout_aktifkan_monit);

        btn_aktifkan_monit_dua = (Button) findViewById(R.id.btn_aktifkan_monit_dua);
        btn_aktifkan_monit_dua.setOnClickListener(view -> {
            // finish() follows the start, so going back from the next screen skips this one.
            startActivity(new Intent(RegisMonitFirstActivity.this, RegisMonitSecondActivity.class));
            finish();
        });

        button_kembali_monit = (TextView) findViewById(R.id.button_kembali_monit);
        button_kembali_monit.setOnClickListener(view -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume, not only on create, so the check repeats whenever the screen
        // returns to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
