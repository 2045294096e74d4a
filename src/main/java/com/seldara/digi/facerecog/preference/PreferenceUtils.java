package com.seldara.digi.facerecog.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.mlkit.vision.face.FaceDetectorOptions;

/**
 * Face-detection settings kept in the app's default shared preferences. Nothing in the app writes
 * them, so the defaults apply: fast mode, faces of at least 10% of the frame's width.
 */
public class PreferenceUtils {
    /** "fast" or "accurate". */
    public static final String KEY_FACE_DETECTION_PERFORMANCE_MODE = "pref_key_live_preview_face_detection_performance_mode";
    /** A decimal fraction of the frame's width, e.g. "0.1". */
    public static final String KEY_FACE_DETECTION_MIN_FACE_SIZE = "pref_key_live_preview_face_detection_min_face_size";

    private static final float DEFAULT_MIN_FACE_SIZE = 0.1f;

    private PreferenceUtils() {
    }

    public static FaceDetectorOptions getFaceDetectorOptions(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int performanceMode = "accurate".equals(prefs.getString(KEY_FACE_DETECTION_PERFORMANCE_MODE, "fast"))
                ? FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE
                : FaceDetectorOptions.PERFORMANCE_MODE_FAST;
        float minFaceSize;
        try {
            minFaceSize = Float.parseFloat(prefs.getString(KEY_FACE_DETECTION_MIN_FACE_SIZE,
                    String.valueOf(DEFAULT_MIN_FACE_SIZE)));
        } catch (NumberFormatException e) {
            minFaceSize = DEFAULT_MIN_FACE_SIZE;
        }
        return new FaceDetectorOptions.Builder()
                .setPerformanceMode(performanceMode)
                .setMinFaceSize(minFaceSize)
                .build();
    }
}
