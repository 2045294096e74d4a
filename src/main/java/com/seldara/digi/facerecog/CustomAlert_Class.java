/*
 * Shows a small untitled dialog with a message and a single button, holding a reference to a face
 * detector processor. The message passed to the constructor is written into txt_dia when the
 * dialog is created. Pressing the button sets the processor's onProgress field to false and then
 * closes the dialog.
 */
package com.seldara.digi.facerecog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.seldara.digi.R;
import com.seldara.digi.facerecog.java.facedetector.FaceDetectorProcessor;

public class CustomAlert_Class extends Dialog implements
    View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Button no;
    public TextView txtd;
    public String dataComment;

    FaceDetectorProcessor processor;

    public CustomAlert_Class(Activity a, FaceDetectorProcessor processor, String data) {
        super(a);
        this.activity = a;
        this.processor = processor;
        this.dataComment = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's area reach the window behind it
        // instead of being consumed by the dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fr_custom_alert_training);

        no = (Button) findViewById(R.id.btn_no);
        txtd = (TextView)findViewById(R.id.txt_dia);
        txtd.setText(dataComment);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_no changes the processor's state. Any other view that routes its clicks here
        // just dismisses the dialog.
        switch (v.getId()) {
            case R.id.btn_no:
                processor.onProgress = false;
                break;

            default:
                break;
        }
        dismiss();
    }
}
