/*
 * Stand-in for ML Kit face detection (com.google.mlkit), which no registry serves: only the
 * members the app calls. Hands out detectors.
 */
package com.google.mlkit.vision.face;

public final class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
