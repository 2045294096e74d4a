package com.seldara.digi.webview_modul.openurlwebview;

import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The employee-complaint web view (before login): the PKM event web view, which reads the title,
 * url and class_back that DigiAduanKaryawanNonLogin passes and grants the page its microphone
 * requests, plus {@link #triggerWebViewUpdate(String)} for the push messages titled "Kode: DAKN".
 */
public class DigiAduanKaryawanNonLoginUrlActivity extends PKMEventUrlActivity {

    private static WeakReference<DigiAduanKaryawanNonLoginUrlActivity> running =
            new WeakReference<>(null);

    /**
     * Pushes message (the push body, possibly null) into the open complaint page: the page's
     * window.triggerWebViewUpdate(message) when it defines one, otherwise the page reloads. Does
     * nothing when the screen is not open.
     */
    public static void triggerWebViewUpdate(final String message) {
        DigiAduanKaryawanUrlActivity.pushInto(running.get(), message);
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
