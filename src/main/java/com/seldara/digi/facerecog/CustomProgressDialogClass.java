/*
 * Untitled dialog that only displays the message passed to its constructor in txt_dia. It has no
 * buttons, so closing it is left to the caller or to the default Dialog cancel handling.
 */
package com.seldara.digi.facerecog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldara.digi.R;

public class CustomProgressDialogClass extends Dialog   {
    public Activity activity;
    public Dialog dialog;
    public TextView txt_dia;
    public String pesan_dialog;

    public CustomProgressDialogClass(Activity a, String pesan) {
        super(a);
        this.activity = a;
        this.pesan_dialog = pesan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog pass through to the window behind it, so the screen
        // underneath stays usable while the message is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fr_custom_progress_dialog);
        txt_dia = (TextView)findViewById(R.id.txt_dia);
        txt_dia.setText(pesan_dialog);
    }

}
