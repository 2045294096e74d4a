package com.seldara.digi.facerecog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seldara.digi.R;

/**
 * A yes/no face-recognition dialog over the current screen that cannot be cancelled. Either
 * button closes the dialog and the current screen; yes first does the subclass's onYes.
 */
public abstract class CustomDialogBase extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Button yes, no;
    public TextView txtd;

    private final int messageResId;
    private final int yesResId;

    protected CustomDialogBase(Activity a, int messageResId, int yesResId) {
        super(a);
        this.activity = a;
        this.messageResId = messageResId;
        this.yesResId = yesResId;
    }

    /** What yes does before the current screen closes. */
    protected abstract void onYes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fr_custom_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        txtd = (TextView) findViewById(R.id.txt_dia);
        yes = (Button) findViewById(R.id.btn_yes);
        no = (Button) findViewById(R.id.btn_no);
        txtd.setText(messageResId);
        yes.setText(yesResId);
        no.setText(R.string.fr_dialog_cancel);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_yes) {
            onYes();
        }
        activity.finish();
    }
}
