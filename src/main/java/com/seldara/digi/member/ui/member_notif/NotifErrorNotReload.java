/*
 * Shows a fixed error screen with an up arrow and a toolbar titled with an empty string. Any
 * options-menu item, including the up arrow, and the back button all finish the activity,
 * returning to the screen that launched it.
 */
package com.seldara.digi.member.ui.member_notif;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.seldara.digi.R;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.Tools;

public class NotifErrorNotReload extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notif_error_new);

        String errorMessage = "";
        initToolbar(errorMessage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private void initToolbar(String error_standardisasi) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setTitle(error_standardisasi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    @Override
    public void onBackPressed() {
        backPressedHandling();
    }

    private void backPressedHandling(){
        finish();
    }
}
