/*
 * Same flow as BaseManager, but its full-screen dialog shows the zm_dialog_verifikasi_pin layout
 * instead of the loading one. The constructor builds the dialog once from the given Activity.
 * showProgressBar and closeProgressBar show and dismiss it, skipping a missing activity or dialog
 * and swallowing exceptions. Subclasses override the empty outcome callbacks.
 */
package com.seldara.digi.common.baseapi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.seldara.digi.R;
import com.seldara.digi.common.model.ResponseAPI;

import java.util.Objects;

public class BaseManagerPin implements ApiMessageInterface {
    /**
     * Null when constructed without an activity; the show and close methods check this before
     * touching it.
     */
    public Dialog dialog;
    protected Activity baseActivity;

    //constructor
    public BaseManagerPin(Activity baseActivity) {
        // Exceptions during dialog setup are caught and ignored, so construction itself never
        // throws.
        try {
            if (baseActivity != null) {
                this.baseActivity = baseActivity;
                dialog = new Dialog(baseActivity);
                initilizeProgressBar();
            } else {
                this.baseActivity = null;
                dialog = null;
                baseActivity.finish();
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Builds an untitled, cancelable, transparent dialog filling the parent; the feature request
     * must come before setContentView.
     */
    private void initilizeProgressBar() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zm_dialog_verifikasi_pin);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lWindowParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseApi) {
        //to be Override or Overload if necessary, to implement here..
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String errorMsg) {
        //to be Override or Overload if necessary, to implement here..
    }

    @Override
    public void doProcessIfCallGetException() {
        //to be Override or Overload if necessary, to implement here..
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        //to be Override or Overload if necessary, to implement here..
    }

    /**
     * Returns true only for a non-null response with a true status and non-null content, evaluated
     * left to right.
     */
    public boolean isResponseAPIValid(ResponseAPI responseApi) {
        return (responseApi != null)
                && responseApi.isStatus()
                && (responseApi.getContent() != null);
    }

    public void showProgressBar() {
        try {
            if (baseActivity != null && dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    public void closeProgressBar() {
        try {
            // Dismissal is skipped while the activity is finishing; errors are swallowed.
            if (baseActivity != null && dialog != null && !baseActivity.isFinishing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            //do nothing
        }
    }
}
