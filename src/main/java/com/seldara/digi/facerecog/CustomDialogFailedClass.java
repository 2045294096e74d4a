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

/**
 * Shown when the face server does not recognise the face. Yes starts the current screen again
 * with the intent it was opened with (a fresh camera and detector); No closes it.
 */
public class CustomDialogFailedClass extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Button yes, no;
    public TextView txtd;

    public CustomDialogFailedClass(Activity a) {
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
        txtd.setText(R.string.fr_dialog_not_recognised);
        yes.setText(R.string.fr_dialog_retry);
        no.setText(R.string.fr_dialog_cancel);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_yes) {
            activity.startActivity(new Intent(activity.getIntent()));
        }
        activity.finish();
    }
}
