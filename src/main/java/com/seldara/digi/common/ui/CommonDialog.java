/*
 * Builds a non-cancelable, one-button message dialog as soon as it is constructed. Each
 * constructor stores its arguments before calling initialize, which reads them to pick the layout
 * and fill the header and message views. Pressing ok dismisses the dialog and then runs the
 * optional CommonDialogAfterOkInterface callback, which can be set any time before the click.
 */
package com.seldara.digi.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.seldara.digi.R;

public class CommonDialog extends Dialog {

    Button dialogButton;
    Activity activity;
    String message;
    CommonDialogAfterOkInterface commonDialogInterface;
    TextView detailText;
    TextView headerText;
    String header;
    int layoutId;

    public CommonDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        initialize();
    }

    public CommonDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        initialize();
    }

    public CommonDialog(Activity activity, String header, String message) {
        super(activity);
        this.activity = activity;
        this.header = header;
        this.message = message;
        initialize();
    }

    public CommonDialog(Activity activity, int layoutId) {
        super(activity);
        this.activity = activity;
        this.layoutId = layoutId;
        initialize();
    }

    private void initialize() {
        create();
        setCancelable(false);
        // layoutId stays 0 unless the int constructor set it, so new CommonDialog(activity, "Hi")
        // gets the built-in layout. Any other layout needs views with ids ok,
        // header_common_dialog_text and detail_common_dialog_text, or a lookup returns null and
        // the next call on it throws.
        if (layoutId == 0) {
            setContentView(R.layout.zb_common_dialog_message);
        } else {
            setContentView(layoutId);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogButton = (Button) findViewById(R.id.ok);
        dialogButton.setOnClickListener((view) -> {
            // Dismissal comes first, so the callback runs with this dialog already closed.
            dismiss();
            processAfterOkClick();
        });
        showMessageHeaderAndDetail();
    }

    private void showMessageHeaderAndDetail() {
        headerText = (TextView) findViewById(R.id.header_common_dialog_text);
        detailText = (TextView) findViewById(R.id.detail_common_dialog_text);
        if (header != null) {
            headerText.setText(header);
        }
        if (message != null) {
            detailText.setText(message);
        }
    }

    /**
     * Unlike the constructors, this also updates the already-inflated detail view at once; a null
     * message leaves the old text on screen.
     */
    public void setMessage(String message) {
        this.message = message;
        if (message != null) {
            detailText.setText(message);
        }
    }

    public void setCommonDialogAfterOkInterface(CommonDialogAfterOkInterface commonDialogInterface) {
        this.commonDialogInterface = commonDialogInterface;
    }

    private void processAfterOkClick() {
        if (commonDialogInterface != null) {
            commonDialogInterface.afterOkClicked();
        }
    }
}
