package com.seldara.digi.webview_modul.openurlwebview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The employee-complaint web view (logged in): the PKM event web view, which reads the title, url
 * and class_back that DigiAduanKaryawan passes and grants the page its microphone requests, plus
 * {@link #triggerWebViewUpdate(String)} for the push messages titled "Kode: DAKL".
 */
public class DigiAduanKaryawanUrlActivity extends PKMEventUrlActivity {

    private static WeakReference<DigiAduanKaryawanUrlActivity> running = new WeakReference<>(null);

    /**
     * Pushes message (the push body, possibly null) into the open complaint page: the page's
     * window.triggerWebViewUpdate(message) when it defines one, otherwise the page reloads. Does
     * nothing when the screen is not open.
     */
    public static void triggerWebViewUpdate(final String message) {
        pushInto(running.get(), message);
    }

    /** Pushes message into screen's page as triggerWebViewUpdate tells; nothing when screen is null. */
    static void pushInto(final PKMEventUrlActivity screen, final String message) {
        if (screen == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (screen.isFinishing() || screen.wv == null) {
                return;
            }
            String argument = message == null ? "null" : JSONObject.quote(message);
            screen.wv.evaluateJavascript("(function(m){if(typeof window.triggerWebViewUpdate==='function')"
                    + "{window.triggerWebViewUpdate(m);}else{window.location.reload();}})(" + argument + ");", null);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = new WeakReference<>(this);
    }

    @Override
    protected void onDestroy() {
        if (running.get() == this) {
            running.clear();
        }
        super.onDestroy();
    }
}
