/*
 * Hosts the profile's preference fragment inside the settings container of this screen's layout.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;

/**
 * The settings screen: shows the profile's preference fragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Replace, not add: after a restart of the activity the restored fragment is swapped out
        // for a fresh one rather than stacked under it.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new ProfileMenuFragment.SettingPreferenceFragmentnya()).commit();
    }
}
