package com.seldara.digi.member.ui.member_trash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;

/**
 * The employee dashboard of the app's first versions, kept under its old name: the dashboard is
 * now BottomActivity, so this screen opens it and closes. Screens still name it as where to go
 * back to (AbsenceOTSPasswordActivity's time-out dialog; "class_back" = "EmpDashboardActivity"
 * from push messages, notifications and menu links). Any extras, such as BottomActivity's
 * "targetfragment", are passed on.
 */
public class EmpDashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, BottomActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Callers clear the task on the way here; CLEAR_TOP reuses a dashboard already open below.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
