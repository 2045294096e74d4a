package com.seldara.digi.facerecog;

import android.app.Activity;
import android.content.Intent;

import com.seldara.digi.R;

/**
 * Shown when the face server does not recognise the face. Yes starts the current screen again
 * with the intent it was opened with (a fresh camera and detector); No closes it.
 */
public class CustomDialogFailedClass extends CustomDialogBase {

    public CustomDialogFailedClass(Activity a) {
        super(a, R.string.fr_dialog_not_recognised, R.string.fr_dialog_retry);
    }

    @Override
    protected void onYes() {
        activity.startActivity(new Intent(activity.getIntent()));
    }
}
