/*
 * Builds a non-cancelable two-button dialog with up to three message strings and an optional
 * drawable. Constructors store the strings, image and layout id before initialize inflates the
 * layout, wires btn_nanti and btn_lanjut, and fills two text views: the first string alone, the
 * second and third joined as HTML. Each button dismisses the dialog, then runs its own callback if
 * one was set.
 */
package com.seldara.digi.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.seldara.digi.R;

public class CommonDialogPermissionTiga extends Dialog {

    Button btnLanjut;
    Button btnNanti;
    Activity activity;
    String messagesatu, messagedua, messagetiga;
    CommonDialogAfterLanjutInterface commonDialogAfterLanjutInterface;
    CommonDialogAfterNantiInterface commonDialogAfterNantiInterface;
    TextView detailTextSatu;
    TextView detailTextDua;
    TextView detailTextTiga;
    String header;
    int layoutId;
    /**
     * Drawable resource id shown as the image background; 0, the value unless the five-argument
     * constructor sets it, shows none.
     */
    int image;
    AppCompatImageView image_permission;


    public CommonDialogPermissionTiga(Activity activity) {
        super(activity);
        this.activity = activity;
        initialize();
    }

    public CommonDialogPermissionTiga(Activity activity, String messageSatu, String messageDua, String messageTiga, int image) {
        super(activity);
        this.activity = activity;
        this.messagesatu = messageSatu;
        this.messagedua = messageDua;
        this.messagetiga = messageTiga;

        this.image = image;
        initialize();
    }

    public CommonDialogPermissionTiga(Activity activity, String messageSatu, String messageDua, String messageTiga) {
        super(activity);
        this.activity = activity;
        this.messagesatu = messageSatu;
        this.messagedua = messageDua;
        this.messagetiga = messageTiga;
        initialize();
    }

    public CommonDialogPermissionTiga(Activity activity, int layoutId) {
        super(activity);
        this.activity = activity;
        this.layoutId = layoutId;
        initialize();
    }

    public CommonDialogPermissionTiga(Context context) {
        super(context);
    }


    private void initialize() {
        create();
        // Back presses and outside taps can't cancel it, so it closes only through its two
        // buttons.
        setCancelable(false);
        // With the int constructor the messages stay null and image stays 0, so a custom layout
        // only has to supply btn_nanti and btn_lanjut; a missing button makes setOnClickListener
        // throw.
        if (layoutId == 0) {
            setContentView(R.layout.ze_common_dialog_message_permission_tiga);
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
        detailTextSatu = (TextView) findViewById(R.id.detail_common_dialog_text_satu);
        detailTextDua = (TextView) findViewById(R.id.detail_common_dialog_text_dua);
        image_permission = (AppCompatImageView) findViewById(R.id.image_permission);
        // Second message followed by the third one in bold
        String msgDuaTiga = messagedua+"<b>"+messagetiga+"</b>";
        if (messagesatu != null) {
            detailTextSatu.setText(messagesatu);
        }

        if (messagedua  != null) {
            // Html.fromHtml turns the tags into styled text, so "Allow " and "camera" show as
            // "Allow camera" with only "camera" bold; the third string appears only when the
            // second is non-null.
            detailTextDua.setText(Html.fromHtml(msgDuaTiga));
        }
        if (image != 0) {
            // No tint is applied here, unlike CommonDialogPermissionDua; the drawable is used as
            // loaded.
            image_permission.setBackground(ContextCompat.getDrawable(activity, image));
        }
    }

    /**
     * Replaces only the first string; the second and third are untouched.
     */
    public void setMessage(String message) {
        this.messagesatu = message;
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
