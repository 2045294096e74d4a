/*
 * Three entry points meet in processByteBuffer: processBitmap and processImageProxy first convert
 * their input to an NV21 buffer, and processByteBuffer wraps it in an InputImage and passes it to
 * requestDetect. isProcessing is raised there and lowered in whichever listener answers, which is
 * what drops overlapping frames. The two flags are plain booleans with no locking. Subclasses
 * supply detectInImage, onSuccess and onFailure.
 */
package com.seldara.digi.facerecog.java;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;
import com.seldara.digi.facerecog.BitmapUtils;
import com.seldara.digi.facerecog.FrameMetadata;
import com.seldara.digi.facerecog.GraphicOverlay;
import com.seldara.digi.facerecog.VisionImageProcessor;

import java.nio.ByteBuffer;

/**
 * Runs a detector over camera frames, one at a time: a frame that arrives while the previous one
 * is still being detected is dropped. Every frame is handed to detectInImage as an NV21 InputImage;
 * the results reach onSuccess on the main thread with the overlay cleared beforehand, failures
 * reach onFailure. After stop() frames are ignored. The overlay's frame size is set by the screen
 * that owns the camera (GraphicOverlay.setImageSourceInfo).
 *
 * @param <T> what the detector returns for one frame
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {
    private static final String TAG = "VisionProcessorBase";

    protected final Context context;
    /**
     * Set only by stop() and never cleared, so a stopped processor stays stopped.
     */
    private boolean isShutdown;
    private boolean isProcessing;

    protected VisionProcessorBase(Context context) {
        this.context = context;
    }

    @Override
    public void processBitmap(Bitmap bitmap, GraphicOverlay graphicOverlay) {
        if (bitmap == null) {
            return;
        }
        ByteBuffer nv21 = BitmapUtils.toNv21(bitmap);
        try {
            // &~1 rounds each side down to even, as NV21 needs: a 641x481 bitmap is sent as
            // 640x480. Rotation 0 treats the bitmap as upright.
            processByteBuffer(nv21, new FrameMetadata(bitmap.getWidth() & ~1, bitmap.getHeight() & ~1, 0), graphicOverlay);
        } catch (MlKitException e) {
            // Unlike processByteBuffer, this method does not throw; a bad image goes to onFailure.
            onFailure(e);
        }
    }

    @Override
    public void processByteBuffer(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay)
            throws MlKitException {
        if (isShutdown || isProcessing) {
            return;
        }
        InputImage image;
        try {
            image = InputImage.fromByteBuffer(data, frameMetadata.getWidth(), frameMetadata.getHeight(),
                    frameMetadata.getRotation(), InputImage.IMAGE_FORMAT_NV21);
        } catch (IllegalArgumentException e) {
            // A buffer that does not fit the stated size is rethrown as MlKitException, the one
            // type callers catch.
            throw new MlKitException(e.getMessage(), MlKitException.INVALID_ARGUMENT);
        }
        requestDetect(image, graphicOverlay);
    }

    @Override
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException {
        try {
            // The check sits inside the try so a dropped proxy is closed too.
            if (isShutdown || isProcessing) {
                return;
            }
            ByteBuffer nv21 = BitmapUtils.toNv21(image);
            if (nv21 == null) {
                throw new MlKitException("The image is not YUV_420_888", MlKitException.INVALID_ARGUMENT);
            }
            processByteBuffer(nv21,
                    new FrameMetadata(image.getWidth(), image.getHeight(), image.getImageInfo().getRotationDegrees()),
                    graphicOverlay);
        } finally {
            image.close();
        }
    }

    private void requestDetect(InputImage image, final GraphicOverlay graphicOverlay) {
        isProcessing = true;
        Task<T> task;
        try {
            task = detectInImage(image);
        } catch (RuntimeException e) {
            isProcessing = false;
            onFailure(e);
            return;
        }
        task.addOnSuccessListener(results -> {
            // The flag is cleared before the shutdown check, so it never stays set after stop().
            isProcessing = false;
            if (isShutdown) {
                return;
            }
            if (graphicOverlay != null) {
                // The overlay is cleared before onSuccess so only this frame's graphics are drawn.
                graphicOverlay.clear();
            }
            onSuccess(results, graphicOverlay);
            if (graphicOverlay != null) {
                graphicOverlay.postInvalidate();
            }
        }).addOnFailureListener(e -> {
            isProcessing = false;
            if (isShutdown) {
                return;
            }
            Log.d(TAG, "Detection failed", e);
            onFailure(e);
        });
    }

    @Override
    public void stop() {
        // A running task is not cancelled; its listeners see the flag and return.
        isShutdown = true;
    }

    protected abstract Task<T> detectInImage(InputImage image);

    protected abstract void onSuccess(@NonNull T results, @NonNull GraphicOverlay graphicOverlay);

    protected abstract void onFailure(@NonNull Exception e);
}
