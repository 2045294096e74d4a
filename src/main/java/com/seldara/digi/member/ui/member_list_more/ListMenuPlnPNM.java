/*
 * Both buttons call one helper that differs only in the target class, so the prepaid and postpaid
 * screens receive the same extra.
 */
package com.seldara.digi.member.ui.member_list_more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.PlnActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.PlnActivityPascaBayar;

/**
 * The PLN menu: prepaid or postpaid, each opened with the number the caller passed in
 * "nomor_hp" (blank when there is none).
 */
public class ListMenuPlnPNM extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_menu_pln);
        findViewById(R.id.btn_pln_prabayar).setOnClickListener(view -> open(PlnActivity.class));
        findViewById(R.id.btn_pln_pascabayar).setOnClickListener(view -> open(PlnActivityPascaBayar.class));
    }

    private void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // Read from this screen's intent at each tap. Mapping null to "" means the target never
        // gets a null nomor_hp: a launch with no extra forwards "".
        String nomorHp = getIntent().getStringExtra("nomor_hp");
        intent.putExtra("nomor_hp", nomorHp == null ? "" : nomorHp);
        startActivity(intent);
    }
}
