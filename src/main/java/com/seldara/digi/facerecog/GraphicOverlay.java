package com.seldara.digi.facerecog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view laid over the camera preview that draws what the detector found. Graphics give their
 * coordinates in the pixels of the upright camera frame (see setImageSourceInfo); the overlay
 * scales them to fill the view, cropping the frame's excess side, and mirrors them for the front
 * camera.
 */
public class GraphicOverlay extends View {

    /** One drawing on the overlay, e.g. the box around one face. */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /** Draws on the overlay's canvas; called on the main thread. */
        public abstract void draw(Canvas canvas);

        /** A length in frame pixels, as view pixels. */
        public float scale(float imagePixels) {
            return imagePixels * overlay.scaleFactor;
        }

        /** An x in frame pixels, as a view x (mirrored for the front camera). */
        public float translateX(float x) {
            float scaled = scale(x) - overlay.offsetX;
            return overlay.imageFlipped ? overlay.getWidth() - scaled : scaled;
        }

        /** A y in frame pixels, as a view y. */
        public float translateY(float y) {
            return scale(y) - overlay.offsetY;
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();

    private int imageWidth;
    private int imageHeight;
    private boolean imageFlipped;
    private float scaleFactor = 1.0f;
    private float offsetX;
    private float offsetY;

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes every graphic. */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * The size of the upright camera frame the graphics refer to, and whether it is mirrored
     * (front camera).
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.imageFlipped = isFlipped;
        }
        postInvalidate();
    }

    private void updateTransformation() {
        if (imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            scaleFactor = 1.0f;
            offsetX = 0;
            offsetY = 0;
            return;
        }
        float viewAspect = (float) getWidth() / getHeight();
        float imageAspect = (float) imageWidth / imageHeight;
        offsetX = 0;
        offsetY = 0;
        if (viewAspect > imageAspect) {
            // The view is wider: fill its width and crop the frame's top and bottom.
            scaleFactor = (float) getWidth() / imageWidth;
            offsetY = (getWidth() / imageAspect - getHeight()) / 2;
        } else {
            // The view is taller: fill its height and crop the frame's sides.
            scaleFactor = (float) getHeight() / imageHeight;
            offsetX = (getHeight() * imageAspect - getWidth()) / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            updateTransformation();
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
