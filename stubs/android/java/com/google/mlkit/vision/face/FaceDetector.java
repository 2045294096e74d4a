/*
 * Stand-in for ML Kit face detection (com.google.mlkit), which no registry serves: only the
 * members the app calls. It finds no real faces: a frame whose brightness varies (anything a
 * camera sees) holds one face, centred, half as wide as the upright frame's shorter side; a blank
 * frame (all one brightness, e.g. a covered lens) holds none. The task is already complete when
 * returned, as the real one is once detection has run.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDetector implements java.io.Closeable {
    /** Smallest spread between the darkest and brightest luma samples that counts as content. */
    private static final int MIN_LUMA_SPREAD = 16;

    private final FaceDetectorOptions options;
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options != null ? options : new FaceDetectorOptions.Builder().build();
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed"));
        }
        if (!hasContent(image)) {
            return Tasks.forResult(Collections.<Face>emptyList());
        }
        boolean sideways = image.getRotationDegrees() == 90 || image.getRotationDegrees() == 270;
        int uprightWidth = sideways ? image.getHeight() : image.getWidth();
        int uprightHeight = sideways ? image.getWidth() : image.getHeight();
        int size = Math.min(uprightWidth, uprightHeight) / 2;
        if (size < options.getMinFaceSize() * uprightWidth) {
            return Tasks.forResult(Collections.<Face>emptyList());
        }
        int left = (uprightWidth - size) / 2;
        int top = (uprightHeight - size) / 2;
        List<Face> faces = new ArrayList<>();
        faces.add(new Face(new Rect(left, top, left + size, top + size)));
        return Tasks.forResult(faces);
    }

    private static boolean hasContent(InputImage image) {
        ByteBuffer buffer = image.getByteBuffer();
        if (buffer == null) {
            return false;
        }
        ByteBuffer luma = buffer.duplicate();
        luma.rewind();
        int count = Math.min(luma.remaining(), image.getWidth() * image.getHeight());
        int min = 255;
        int max = 0;
        for (int i = 0; i < count; i++) {
            int y = luma.get() & 0xFF;
            if (y < min) min = y;
            if (y > max) max = y;
            if (max - min >= MIN_LUMA_SPREAD) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        closed = true;
    }
}
