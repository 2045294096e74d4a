/*
 * Builds a non-cancelable two-button dialog showing a message and, optionally, an image from a
 * drawable resource id. Constructors store the message, image and layout id, then initialize
 * inflates the layout, wires btn_nanti and btn_lanjut, and fills the message and image. Each
 * button dismisses the dialog before running its own callback, if one is set. Image tinting
 * depends on the message text, so both are read together when the views are filled.
 */
package com.seldara.digi.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.seldara.digi.R;

public class CommonDialogPermissionDua extends Dialog {

    Button btnLanjut;
    Button btnNanti;
    Activity activity;
    String message;
    CommonDialogAfterLanjutInterface commonDialogAfterLanjutInterface;
    CommonDialogAfterNantiInterface commonDialogAfterNantiInterface;
    TextView detailText;
    String header;
    int layoutId;
    /**
     * Drawable resource id; 0, the value whenever the three-argument constructor isn't used, means
     * no image is set.
     */
    int image;
    AppCompatImageView image_permission;


    public CommonDialogPermissionDua(Activity activity) {
        super(activity);
        this.activity = activity;
        initialize();
    }

    public CommonDialogPermissionDua(Activity activity, String message, int image) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.image = image;
        initialize();
    }

    public CommonDialogPermissionDua(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        initialize();
    }

    public CommonDialogPermissionDua(Activity activity, int layoutId) {
        super(activity);
        this.activity = activity;
        this.layoutId = layoutId;
        initialize();
    }

    private void initialize() {
        create();
        setCancelable(false);
        // A nonzero layoutId must contain btn_nanti, btn_lanjut and detail_common_dialog_text;
        // image_permission is never used there because that constructor leaves image at 0.
        if (layoutId == 0) {
            setContentView(R.layout.ze_common_dialog_message_permission_dua);
        } else {
            setContentView(layoutId);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnNanti = (Button) findViewById(R.id.btn_nanti);
        btnNanti.setOnClickListener((view) -> {
            // Dismissal precedes the callback in both listeners, so a callback sees this dialog
            // already closed.
            dismiss();
            processAfterNantiClick();
        });
        btnLanjut = (Button) findViewById(R.id.btn_lanjut);
        btnLanjut.setOnClickListener((view) -> {
            dismiss();
            processAfterLanjutClick();
        });
        showMessageHeaderAndDetail();
    }

    private void showMessageHeaderAndDetail() {
        detailText = (TextView) findViewById(R.id.detail_common_dialog_text);
        image_permission = (AppCompatImageView) findViewById(R.id.image_permission);
        if (message != null) {
            detailText.setText(message);
        }
        if (image != 0) {
            // The drawable is loaded with the stored activity as context and set as the view's
            // background, not its image source.
            image_permission.setBackground(ContextCompat.getDrawable(activity, image));
            // The icon is tinted white except on the join confirmation
            if (!  "Apakah anda yakin ingin bergabung dengan Sahabat Digi?".equals(message)){
                // Wrapping gives a tintable drawable, which is then set back as the background so
                // the tint shows.
                Drawable wrap = DrawableCompat.wrap(image_permission.getBackground());
                DrawableCompat.setTint(wrap, Color.WHITE);
                image_permission.setBackground(wrap);
            }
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
