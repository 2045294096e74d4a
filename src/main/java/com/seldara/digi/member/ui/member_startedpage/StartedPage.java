package com.seldara.digi.member.ui.member_startedpage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;

/**
 * The start page every logout returns to: from here the user goes to log in or to register.
 */
public class StartedPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_started_page);
    }
}
