/*
 * Contract for processors that take an image as a Bitmap, a raw ByteBuffer with FrameMetadata, or
 * a CameraX ImageProxy, and draw results onto a GraphicOverlay. The buffer and proxy paths may
 * throw MlKitException, and stop ends processing.
 */
package com.seldara.digi.facerecog;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;

import java.nio.ByteBuffer;

public interface VisionImageProcessor {
  void processBitmap(Bitmap bitmap, GraphicOverlay graphicOverlay);

  void processByteBuffer(
          ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) throws MlKitException;

  void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException;

  void stop();
}
