/*
 * Shows custom toasts pinned full width at the top of the screen. Each method inflates a layout,
 * writes the message into its title view and shows the result. Every call builds a fresh Toast
 * from the given Context and LayoutInflater, so calls share no state. The failed, warning and
 * success methods differ only in the layout they inflate. toastGagalNya1 instead keeps the failed
 * toast on screen for about ten seconds with a countdown timer.
 */
package com.seldara.digi.common.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.digi.R;

public class ToastActivity {





    /**
     * Returns the message it was given unchanged, so a caller can show a toast and reuse the same
     * text in one expression.
     */
    public static String toastGagalNya(String pesanToast, Context Con, LayoutInflater laytInfle){
        Toast toast = new Toast(Con);
        toast.setDuration(Toast.LENGTH_SHORT);



        //membuat custom toast
        View ViewToas = laytInfle.inflate(R.layout.toast_failed,null);
        // The inflated layout must contain a TextView with id title; if it does not, findViewById
        // returns null and the setText call below throws.
        TextView txtPesan = (TextView)ViewToas.findViewById(R.id.title);
        txtPesan.setText(pesanToast);

        // FILL_HORIZONTAL stretches the toast across the screen width and TOP pins it to the top
        // edge, with zero x and y offsets.
        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP,0,0);
        toast.setView(ViewToas);
        toast.show();
        return pesanToast;
    }

    public static void toastGagalNya1(final String pesanToast, Context Con, LayoutInflater laytInfle) {
        //buat toast
        final Toast toast = new Toast(Con);
        toast.setDuration(Toast.LENGTH_LONG);

        //membuat cutom toast
        View ViewToas = laytInfle.inflate(R.layout.toast_failed, null);
        TextView txtPesan = (TextView) ViewToas.findViewById(R.id.title);
        txtPesan.setText(pesanToast);

        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setView(ViewToas);

        // keep re-showing the toast every second for ten seconds
        CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Runs on each one-second tick, the first one right at start, so the toast is
                // shown again about ten times while the timer runs.
                toast.show();
            }

            @Override
            public void onFinish() {
                // Cancelling when the ten seconds run out hides the toast, even if the last show
                // is still on screen.
                toast.cancel();
            }
        };
        countDownTimer.start();
    }

    public static String toastWarningNya(String pesanToast, Context Con, LayoutInflater laytInfle){
        Toast toast = new Toast(Con);
        toast.setDuration(Toast.LENGTH_SHORT);



        //membuat custom toast
        View ViewToas = laytInfle.inflate(R.layout.toast_warning,null);
        TextView txtPesan = (TextView)ViewToas.findViewById(R.id.title);
        txtPesan.setText(pesanToast);

        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP,0,0);
        toast.setView(ViewToas);
        toast.show();
        return pesanToast;
    }

    public static String toastSuksesNya(String pesanToast, Context Con, LayoutInflater laytInfle){

        Toast toast = new Toast(Con);
        toast.setDuration(Toast.LENGTH_SHORT);

        //membuat cutom toast
        View ViewToas = laytInfle.inflate(R.layout.toast_sukses,null);
        TextView txtPesan = (TextView)ViewToas.findViewById(R.id.title);
        txtPesan.setText(pesanToast);

        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP,0,0);
        toast.setView(ViewToas);
        toast.show();
        return pesanToast;
    }

}
