/*
 * Stand-in for ML Kit face detection (com.google.mlkit), which no registry serves: only the
 * members the app calls. One face found in a frame, its box in the upright frame's pixels.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {
    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
