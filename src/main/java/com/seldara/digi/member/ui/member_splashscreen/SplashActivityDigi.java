package com.seldara.digi.member.ui.member_splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;

public class SplashActivityDigi extends AppCompatActivity {

    // Splash screen timer
    private final int SPLASH_DISPLAY_LENGTH = 5000;

    private final Handler handler = new Handler();
    private Runnable launchNext;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_splash_screen_pnm);



        /* Start the next splash screen
         * and close this one after the delay.*/
        launchNext = new Runnable(){
            @Override
            public void run() {
                // After 5000 ms this screen opens SplashActivity and finishes, so Back from there
                // does not return here. A tapped notification's data (title, screen, url) goes on.
                Intent mainIntent = new Intent(SplashActivityDigi.this,SplashActivity.class);
                mainIntent.putExtras(getIntent());
                SplashActivityDigi.this.startActivity(mainIntent);
                SplashActivityDigi.this.finish();
            }
        };
        handler.postDelayed(launchNext, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(launchNext, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(launchNext);
    }
}
