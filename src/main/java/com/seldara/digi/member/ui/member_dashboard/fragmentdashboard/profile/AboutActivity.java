/*
 * Shows the about layout and writes the running build's version name, after "Versi ", into its
 * version label.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.BuildConfig;
import com.seldara.digi.R;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because findViewById on the next line finds the label
        // only after this.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_version)).setText("Versi " + BuildConfig.VERSION_NAME);
    }
}
