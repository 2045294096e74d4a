package com.seldara.digi;

import android.app.Activity;
import android.content.Intent;

import com.seldara.digi.member.ui.member_splashscreen.SplashActivityDigi;

import org.junit.Test;

/**
 * The README's start command (not part of the test run): launches the launcher activity against
 * the stand-in server, runs its timers and prints each screen it reaches.
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() {
        Activity screen = launch(SplashActivityDigi.class);
        while (screen != null) {
            System.out.println("[screen] " + screen.getClass().getSimpleName() + " " + visibleTexts(screen));
            Intent next = runUntilNextScreen(Long.getLong("start.wait", 10));
            screen = next == null ? null : launch(next);
        }
    }
}
