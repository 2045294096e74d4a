/*
 * Activity base class whose onCreate only hands the saved state to AppCompatActivity.
 */
package com.seldara.digi.common.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
