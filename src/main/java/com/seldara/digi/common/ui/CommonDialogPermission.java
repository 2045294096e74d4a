/*
 * Builds a non-cancelable, one-button dialog showing an optional header and message over the
 * ze_common_dialog_message_permission layout unless another layout id is given. Constructors
 * assign their arguments before calling initialize, which reads them. The ok button dismisses the
 * dialog and then calls the CommonDialogAfterOkInterface callback if one has been set.
 */
package com.seldara.digi.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.seldara.digi.R;

public class CommonDialogPermission extends Dialog {

    Button dialogButton;
    Activity activity;
    String message;
    CommonDialogAfterOkInterface commonDialogInterface;
    TextView detailText;
    TextView headerText;
    String header;
    int layoutId;

    public CommonDialogPermission(Activity activity) {
        super(activity);
        this.activity = activity;
        initialize();
    }

    public CommonDialogPermission(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        initialize();
    }

    public CommonDialogPermission(Activity activity, String header, String message) {
        super(activity);
        this.activity = activity;
        this.header = header;
        this.message = message;
        initialize();
    }

    public CommonDialogPermission(Activity activity, int layoutId) {
        super(activity);
        this.activity = activity;
        this.layoutId = layoutId;
        initialize();
    }

    private void initialize() {
        create();
        // Back presses and outside taps can't cancel it, so only ok closes it and reaches the
        // callback.
        setCancelable(false);
        // A nonzero layoutId must supply ids ok, header_common_dialog_text and
        // detail_common_dialog_text; a missing one yields null and the following call on it
        // throws.
        if (layoutId == 0) {
            setContentView(R.layout.ze_common_dialog_message_permission);
        } else {
            setContentView(layoutId);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogButton = (Button) findViewById(R.id.ok);
        dialogButton.setOnClickListener((view) -> {
            dismiss();
            processAfterOkClick();
        });
        showMessageHeaderAndDetail();
    }

    private void showMessageHeaderAndDetail() {
        headerText = (TextView) findViewById(R.id.header_common_dialog_text);
        detailText = (TextView) findViewById(R.id.detail_common_dialog_text);
        // A null header or message keeps the layout's own text; e.g. the one-string constructor
        // fills only the detail view.
        if (header != null) {
            headerText.setText(header);
        }
        if (message != null) {
            detailText.setText(message);
        }
    }

    public void setMessage(String message) {
        this.message = message;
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
