package com.seldara.digi.facerecog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seldara.digi.R;
import com.seldara.digi.facerecog.java.LivePreviewActivity;

/**
 * Shown when the face server answers status "41": it holds no face data for this employee yet.
 * Yes opens the face camera in training mode (stat 1) in place of the current screen; No closes
 * the current screen.
 */
public class CustomDialogClass extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Button yes, no;
    public TextView txtd;

    public CustomDialogClass(Activity a) {
        super(a);
        this.activity = a;
    }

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
        txtd.setText(R.string.fr_dialog_not_registered);
        yes.setText(R.string.fr_dialog_register);
        no.setText(R.string.fr_dialog_cancel);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_yes) {
            Intent intent = new Intent(activity, LivePreviewActivity.class);
            intent.putExtra("stat", 1);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
