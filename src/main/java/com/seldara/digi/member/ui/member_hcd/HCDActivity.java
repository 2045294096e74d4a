/*
 * Builds a hub screen whose toolbar up arrow closes it, and routes taps on three buttons through
 * one click listener that starts the web module screen for the tapped button. The security check
 * runs in both onStart and onResume, so it repeats on every return to the foreground.
 */
package com.seldara.digi.member.ui.member_hcd;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seldara.digi.R;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.webview_modul.webmodul.HCDEvent;
import com.seldara.digi.webview_modul.webmodul.HCDSurvey;
import com.seldara.digi.webview_modul.webmodul.HCDTalent;

/**
 * The HCD (human capital) hub opened from the dashboard menu and the More Menu. It offers the
 * three HCD web modules; each module screen checks its own setting and opens its web view.
 */
public class HCDActivity extends AppCompatActivity implements View.OnClickListener {

    View btn_hcd_survey;
    View btn_hcd_event;
    View btn_hcd_talent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initToolbar and the findViewById calls below look
        // up views in it.
        setContentView(R.layout.activity_hcd);
        initToolbar();

        btn_hcd_survey = findViewById(R.id.btn_hcd_survey);
        btn_hcd_event = findViewById(R.id.btn_hcd_event);
        btn_hcd_talent = findViewById(R.id.btn_hcd_talent);
        btn_hcd_survey.setOnClickListener(this);
        btn_hcd_event.setOnClickListener(this);
        btn_hcd_talent.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs here and again in onResume, so a fresh start runs it twice.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setTitle(getString(R.string.hub_title_hcd));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference to the fields set in onCreate, so a click from any other
        // view starts nothing.
        if (v == btn_hcd_survey) {
            startActivity(new Intent(this, HCDSurvey.class));
        } else if (v == btn_hcd_event) {
            startActivity(new Intent(this, HCDEvent.class));
        } else if (v == btn_hcd_talent) {
            startActivity(new Intent(this, HCDTalent.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this screen, returning to whichever screen opened the hub
            // rather than to a fixed parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
