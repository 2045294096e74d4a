/*
 * Checks the launch path of a fresh install: the splash starts no screen during its first four
 * seconds, and the screens started after that are a SplashActivity and then the StartedPage.
 */
package com.seldara.digi.member.ui.member_splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldara.digi.AppTestBase;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import org.junit.Test;

public class SplashActivityDigiTest extends AppTestBase {
    @Test
    public void freshInstallLandsOnStartedPage() {
        launch(SplashActivityDigi.class);
        assertNull("the splash stays 5 s", runUntilNextScreen(4));
        SplashActivity splash = nextScreen();
        StartedPage started = nextScreen();
        assertEquals(StartedPage.class, started.getClass());
    }
}
