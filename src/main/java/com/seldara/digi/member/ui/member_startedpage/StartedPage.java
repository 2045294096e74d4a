package com.seldara.digi.member.ui.member_startedpage;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_registrasi.SignUpActivity;

/**
 * The start page every logout returns to: from here the user goes to log in or to register.
 */
public class StartedPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_started_page);
        findViewById(R.id.btn_login).setOnClickListener(view -> startActivity(new Intent(this, LoginActivity.class)));
        findViewById(R.id.btn_register).setOnClickListener(view -> startActivity(new Intent(this, SignUpActivity.class)));
    }
}
