package com.seldara.digi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldara.standin.StandInServer;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in server: every API client is pointed at it,
 * and screens are opened with the intents the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif")
public abstract class AppTestBase {
    protected static StandInServer server;

    @Before
    public void pointAtStandIn() {
        // Retrofit then delivers its callbacks on the main looper, as on a device
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("digi.server", "http://127.0.0.1:" + server.getPort());
            System.setProperty("cyteto.server", "http://127.0.0.1:" + server.getPort());
        }
        // read at each use, so set for this sandbox's stand-in before every test
        System.setProperty("facerecog.server", "127.0.0.1:" + server.getPort());
        server.reset();
        // what the device gives: the Picasso provider's context (the build merges no library
        // manifests) and playable sounds
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // one instance per run
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    protected static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The serial of the SIM the device holds (the app binds a login to it). */
    protected static void sim(String serial) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimSerialNumber(serial);
    }

    /** Runs the clock, the main looper and the stand-in until the app starts a screen; null if none in the time given. */
    protected static Intent runUntilNextScreen(long seconds) {
        for (long waited = 0; waited < seconds * 1000; waited += 50) {
            Intent next = app().getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /** Runs the clock, the main looper and the stand-in until the condition holds (at most 30 s). */
    protected static void runUntil(BooleanSupplier condition) {
        for (int waited = 0; !condition.getAsBoolean(); waited += 50) {
            if (waited > 30_000) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The texts of the dialog shown last. */
    protected static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /** The next screen the app opens, launched as the system would. */
    protected static <T extends Activity> T nextScreen() {
        Intent next = runUntilNextScreen(30);
        assertNotNull("no screen was opened", next);
        return launch(next);
    }

    /** The texts the user sees on a screen. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
