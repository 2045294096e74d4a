package com.seldara.digi.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.seldara.digi.R;

/**
 * Small view helpers shared by the screens: the status bar colour, dp to pixels, and round status
 * icons in the history lists.
 */
public class Tools {

    private Tools() {
    }

    /**
     * Colours the status bar with the app's dark primary colour.
     */
    public static void setSystemBarColor(Activity act) {
        setSystemBarColor(act, R.color.colorPrimaryDark);
    }

    /**
     * Colours the status bar with the given colour resource. A null activity (a fragment not yet
     * attached) is ignored.
     */
    public static void setSystemBarColor(Activity act, @ColorRes int color) {
        if (act == null) {
            return;
        }
        Window window = act.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(act, color));
    }

    /**
     * Converts density-independent pixels to whole pixels for this device, e.g. 8 dp is 16 px on
     * a 2x screen.
     */
    public static int dpToPx(Context c, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                c.getResources().getDisplayMetrics()));
    }

    /**
     * Shows a drawable resource cropped to a circle. A resource that cannot be decoded as a
     * bitmap is shown as it is.
     */
    public static void displayImageRound(Context ctx, ImageView img, @DrawableRes int drawable) {
        if (ctx == null || img == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), drawable);
        if (bitmap == null) {
            img.setImageResource(drawable);
            return;
        }
        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ctx.getResources(), bitmap);
        round.setCircular(true);
        img.setImageDrawable(round);
    }
}
