package com.seldara.digi.facerecog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

/**
 * Conversions between camera frames (NV21 byte buffers, CameraX images) and bitmaps. The YUV
 * arithmetic is done in Java so that it works wherever android.graphics does.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    /**
     * The NV21 frame as an upright bitmap: decoded at metadata's width × height, then turned
     * clockwise by its rotation. Null when the buffer does not hold such a frame.
     */
    public static Bitmap getBitmap(ByteBuffer data, FrameMetadata metadata) {
        if (data == null || metadata == null) {
            return null;
        }
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        ByteBuffer frame = data.duplicate();
        frame.rewind();
        if (width <= 0 || height <= 0 || frame.remaining() < width * height * 3 / 2) {
            Log.e(TAG, "Not a " + width + "x" + height + " NV21 frame");
            return null;
        }
        byte[] nv21 = new byte[width * height * 3 / 2];
        frame.get(nv21);
        int[] argb = new int[width * height];
        int chromaStart = width * height;
        for (int row = 0; row < height; row++) {
            int chromaRow = chromaStart + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = nv21[row * width + col] & 0xFF;
                int chroma = chromaRow + (col & ~1);
                int v = (nv21[chroma] & 0xFF) - 128;
                int u = (nv21[chroma + 1] & 0xFF) - 128;
                int r = clamp(Math.round(y + 1.402f * v));
                int g = clamp(Math.round(y - 0.344f * u - 0.714f * v));
                int b = clamp(Math.round(y + 1.772f * u));
                argb[row * width + col] = Color.rgb(r, g, b);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        return rotate(bitmap, metadata.getRotation());
    }

    /** The bitmap as an NV21 frame of the same size (odd sizes lose their last row/column). */
    public static ByteBuffer toNv21(Bitmap bitmap) {
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        int chromaIndex = width * height;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pixel = argb[row * width + col];
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                nv21[row * width + col] = (byte) clamp(Math.round(0.299f * r + 0.587f * g + 0.114f * b));
                if ((row & 1) == 0 && (col & 1) == 0) {
                    nv21[chromaIndex++] = (byte) clamp(Math.round(0.5f * r - 0.4187f * g - 0.0813f * b + 128));
                    nv21[chromaIndex++] = (byte) clamp(Math.round(-0.1687f * r - 0.3313f * g + 0.5f * b + 128));
                }
            }
        }
        return ByteBuffer.wrap(nv21);
    }

    /**
     * A CameraX YUV_420_888 image as an NV21 frame of the image's size, or null when the image
     * does not have three planes.
     */
    public static ByteBuffer toNv21(ImageProxy image) {
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        if (planes == null || planes.length < 3) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];
        copyPlane(planes[0], width, height, nv21, 0, 1);
        // NV21 interleaves V then U, each at half resolution.
        copyPlane(planes[2], width / 2, height / 2, nv21, width * height, 2);
        copyPlane(planes[1], width / 2, height / 2, nv21, width * height + 1, 2);
        return ByteBuffer.wrap(nv21);
    }

    private static void copyPlane(ImageProxy.PlaneProxy plane, int width, int height,
                                  byte[] out, int offset, int step) {
        ByteBuffer buffer = plane.getBuffer().duplicate();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int index = offset;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int position = row * rowStride + col * pixelStride;
                out[index] = position < buffer.limit() ? buffer.get(position) : 0;
                index += step;
            }
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
