package com.seldara.digi.facerecog;

import android.app.Activity;
import android.content.Intent;

import com.seldara.digi.R;
import com.seldara.digi.facerecog.java.LivePreviewActivity;

/**
 * Shown when the face server answers status "41": it holds no face data for this employee yet.
 * Yes opens the face camera in training mode (stat 1) in place of the current screen; No closes
 * the current screen.
 */
public class CustomDialogClass extends CustomDialogBase {

    public CustomDialogClass(Activity a) {
        super(a, R.string.fr_dialog_not_registered, R.string.fr_dialog_register);
    }

    @Override
    protected void onYes() {
        Intent intent = new Intent(activity, LivePreviewActivity.class);
        intent.putExtra("stat", 1);
        activity.startActivity(intent);
    }
}
