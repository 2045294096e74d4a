package com.seldara.digi.facerecog.java.facedetector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.mlkit.vision.face.Face;
import com.seldara.digi.facerecog.GraphicOverlay;

/**
 * Draws a box around one detected face on the camera overlay.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {
    private static final float BOX_STROKE_WIDTH = 5.0f;

    private final Face face;
    private final Paint boxPaint;

    public FaceGraphic(GraphicOverlay overlay, Face face) {
        super(overlay);
        this.face = face;
        boxPaint = new Paint();
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(BOX_STROKE_WIDTH);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect box = face.getBoundingBox();
        // translateX mirrors for the front camera, so the ends may swap: order them.
        float x1 = translateX(box.left);
        float x2 = translateX(box.right);
        float left = Math.min(x1, x2);
        float right = Math.max(x1, x2);
        float top = translateY(box.top);
        float bottom = translateY(box.bottom);
        canvas.drawRect(left, top, right, bottom, boxPaint);
    }
}
