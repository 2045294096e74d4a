/*
 * Stand-in for ML Kit face detection (com.google.mlkit), which no registry serves: only the
 * members the app calls. One camera frame in NV21 (YUV 4:2:0, the Y plane of width × height bytes
 * first) with its size and the clockwise rotation that makes it upright.
 */
package com.google.mlkit.vision.common;

import java.nio.ByteBuffer;

public class InputImage {
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final ByteBuffer byteBuffer;
    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final int format;

    private InputImage(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        this.byteBuffer = byteBuffer;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.format = format;
    }

    /**
     * @throws IllegalArgumentException for a format other than NV21, a rotation that is not a
     *     multiple of 90, or a buffer smaller than width × height × 3 / 2 bytes.
     */
    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height,
                                            int rotationDegrees, int format) {
        if (format != IMAGE_FORMAT_NV21) {
            throw new IllegalArgumentException("Only NV21 frames are supported, got format " + format);
        }
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees > 270) {
            throw new IllegalArgumentException("Rotation must be 0, 90, 180 or 270, got " + rotationDegrees);
        }
        if (width <= 0 || height <= 0 || byteBuffer == null
                || byteBuffer.limit() < width * height * 3 / 2) {
            throw new IllegalArgumentException("The buffer does not hold a " + width + "x" + height + " NV21 frame");
        }
        return new InputImage(byteBuffer, width, height, rotationDegrees, format);
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public int getFormat() {
        return format;
    }
}
