/*
 * Builds a non-cancelable dialog with a title, a body and two buttons as soon as it is
 * constructed. Constructors store their arguments, then initialize inflates the default or given
 * layout, wires btn_nanti and btn_lanjut, and fills the title, body and button labels. Each button
 * dismisses the dialog and then runs its own optional callback, set through the matching setter,
 * so the two outcomes stay separate.
 */
package com.seldara.digi.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.seldara.digi.R;

public class CommonDialogNotifChooise extends Dialog {

    Button btnLanjut;
    Button btnNanti;
    Activity activity;
    String message;
    CommonDialogAfterLanjutInterface commonDialogAfterLanjutInterface;
    CommonDialogAfterNantiInterface commonDialogAfterNantiInterface;
    String header;
    String positive_button, negative_button;

    TextView txt_body_dialog;
    TextView txt_title_dialog;
    int layoutId;

    public CommonDialogNotifChooise(Activity activity) {
        super(activity);
        this.activity = activity;
        initialize();
    }
    /**
     * The negative label comes before the positive one in the argument list; positive_button ends
     * up on btn_lanjut and negative_button on btn_nanti.
     */
    public CommonDialogNotifChooise(Activity activity, String header, String message,String negative_button, String positive_button) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.header = header;
        this.negative_button = negative_button;
        this.positive_button = positive_button;

        initialize();
    }


    public CommonDialogNotifChooise(Activity activity, int layoutId) {
        super(activity);
        this.activity = activity;
        this.layoutId = layoutId;
        initialize();
    }

    private void initialize() {
        create();
        setCancelable(false);
        // A nonzero layoutId needs btn_nanti, btn_lanjut, txt_title_dialog and txt_body_dialog, or
        // a lookup returns null and the next call on it throws.
        if (layoutId == 0) {
            setContentView(R.layout.ze_common_dialog_notif_chooise);
        } else {
            setContentView(layoutId);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnNanti = (Button) findViewById(R.id.btn_nanti);
        btnNanti.setOnClickListener((view) -> {
            dismiss();
            processAfterNantiClick();
        });
        btnLanjut = (Button) findViewById(R.id.btn_lanjut);
        btnLanjut.setOnClickListener((view) -> {
            dismiss();
            processAfterLanjutClick();
        });
        // Runs after both buttons are looked up, because it relabels them.
        showMessageHeaderAndDetail();
    }

    private void showMessageHeaderAndDetail() {
        txt_title_dialog = (TextView) findViewById(R.id.txt_title_dialog);
        txt_body_dialog = (TextView) findViewById(R.id.txt_body_dialog);

        // Any null string keeps the text the layout already shows; only the five-argument
        // constructor sets these four strings.
        if (header!=null){
            txt_title_dialog.setText(header);
        }
        if (message != null) {
            txt_body_dialog.setText(message);
        }
        if (positive_button != null) {
            btnLanjut.setText(positive_button);
        }
        if (negative_button!= null) {
            btnNanti.setText(negative_button);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCommonDialogAfterNantiInterface(CommonDialogAfterNantiInterface commonDialogInterface) {
        this.commonDialogAfterNantiInterface = commonDialogInterface;
    }
    public void setCommonDialogAfterLanjutInterface(CommonDialogAfterLanjutInterface commonDialogInterface) {
        this.commonDialogAfterLanjutInterface = commonDialogInterface;
    }

    private void processAfterNantiClick() {
        if (commonDialogAfterNantiInterface != null) {
            commonDialogAfterNantiInterface.afterOkClicked();
        }
    }
    private void processAfterLanjutClick() {
        if (commonDialogAfterLanjutInterface != null) {
            commonDialogAfterLanjutInterface.afterOkClicked();
        }
    }
}
