/*
 * Ties the camera's life to the screen's: onResume opens the camera once permission is granted,
 * and onPause and onDestroy release it. The preview needs both an open camera and a ready surface.
 * Whichever of startCamera and surfaceCreated comes second starts it, with surfaceReady recording
 * the surface side. Every preview frame goes to the single processor with the size and rotation
 * worked out when the camera opened; the processor itself drops frames while one is being
 * detected.
 */
package com.seldara.digi.facerecog.java;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.mlkit.common.MlKitException;
import com.seldara.digi.R;
import com.seldara.digi.facerecog.FrameMetadata;
import com.seldara.digi.facerecog.GraphicOverlay;
import com.seldara.digi.facerecog.java.facedetector.FaceDetectorProcessor;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The face camera. Extra "stat": 1 saves the face seen as training data, anything else (or none)
 * matches it for attendance. Each preview frame of the front camera (the first camera when there
 * is no front one) goes to a FaceDetectorProcessor, which uploads the first face it finds and moves
 * on (to AbsenceFaceRecogActivity after a match, finishing this screen through closeActivity).
 * Needs the camera permission; without it the screen asks, and closes if refused.
 */
public class LivePreviewActivity extends AppCompatActivity
        implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "LivePreviewActivity";
    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 2101;
    private static final int DEFAULT_PREVIEW_WIDTH = 640;
    private static final int DEFAULT_PREVIEW_HEIGHT = 480;

    /**
     * The open face camera screen, for the processor to close once a face is matched. It is kept
     * after the screen is destroyed, so that a late match finishes a dead screen rather than
     * failing.
     */
    public static Activity closeActivity;

    private SurfaceView previewSurface;
    private GraphicOverlay graphicOverlay;
    private TextView txtPetunjuk;

    private FaceDetectorProcessor processor;
    private String stat;

    private Camera camera;
    private boolean frontFacing;
    /**
     * Frame size as the camera delivers it, before rotation; it is sent with every frame.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Clockwise degrees that turn a delivered frame upright, computed in startCamera.
     */
    private int frameRotation;
    /**
     * Set by the surface callbacks so startCamera knows whether to start the preview now or leave
     * it to surfaceCreated.
     */
    private boolean surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_preview);
        // Set first, so the processor created below can finish this screen.
        closeActivity = this;

        previewSurface = (SurfaceView) findViewById(R.id.preview_surface);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphic_overlay);
        txtPetunjuk = (TextView) findViewById(R.id.txt_petunjuk);

        // Callers put the mode as an int (putExtra("stat", 1)); a string is read the same way.
        Object statExtra = getIntent().getExtras() != null ? getIntent().getExtras().get("stat") : null;
        // String.valueOf turns the int 1 and the string "1" alike into "1"; a missing extra gives
        // "0", the attendance mode.
        stat = statExtra != null ? String.valueOf(statExtra) : "0";
        txtPetunjuk.setText("1".equals(stat) ? R.string.fr_petunjuk_training : R.string.fr_petunjuk_presensi);

        // There is one processor for the screen's life: it survives pause and resume and is
        // stopped only in onDestroy.
        processor = new FaceDetectorProcessor(this, stat);
        previewSurface.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startCamera returns at once when the camera is already open, so a second call here or
        // from the permission result does not open it twice.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause and opened again in onResume.
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCamera();
        // The camera is stopped first so no new frames arrive; stop() then makes any pending
        // detection result be ignored.
        processor.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as a refusal and
        // closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            Toast.makeText(this, R.string.fr_camera_permission_denied, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startCamera() {
        if (camera != null) {
            return;
        }
        // Stays -1 when no camera's info could be read; Camera.open() without an id is then tried.
        int cameraId = -1;
        frontFacing = false;
        int sensorOrientation = 0;
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            try {
                Camera.getCameraInfo(i, info);
            } catch (RuntimeException e) {
                continue;
            }
            // The first readable camera is the fallback, and a front camera replaces it and ends
            // the search. With a back camera at 0 and a front one at 1, id 0 is taken, then 1,
            // then the loop stops.
            if (cameraId < 0 || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                sensorOrientation = info.orientation;
                if (frontFacing) {
                    break;
                }
            }
        }
        try {
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open the camera", e);
            camera = null;
        }
        // Camera.open() gives null when the device has no back camera, so both kinds of failure
        // end here and close the screen.
        if (camera == null) {
            Toast.makeText(this, R.string.fr_camera_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        previewWidth = DEFAULT_PREVIEW_WIDTH;
        previewHeight = DEFAULT_PREVIEW_HEIGHT;
        try {
            Camera.Parameters parameters = camera.getParameters();
            // NV21 is asked for because processByteBuffer builds every InputImage as NV21. The
            // preview size is read back rather than set, so the camera's own choice is used.
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (size != null && size.width > 0 && size.height > 0) {
                previewWidth = size.width;
                previewHeight = size.height;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot read the camera parameters", e);
        }

        int displayDegrees = displayRotationDegrees();
        // Clockwise turn that makes a frame upright, as for Camera.setDisplayOrientation.
        frameRotation = frontFacing
                ? (sensorOrientation + displayDegrees) % 360
                : (sensorOrientation - displayDegrees + 360) % 360;
        // The front preview is mirrored, so its display turn is the reverse of the frame's. A
        // front sensor at 270 with the display at 0 gives frameRotation 270 and display
        // orientation 90. A back sensor at 90 with the display at 90 gives 0 for both.
        camera.setDisplayOrientation(frontFacing ? (360 - frameRotation) % 360 : frameRotation);

        // A quarter turn swaps the upright frame's sides: a 640x480 frame at 270 is given to the
        // overlay as 480x640.
        boolean sideways = frameRotation == 90 || frameRotation == 270;
        graphicOverlay.setImageSourceInfo(
                sideways ? previewHeight : previewWidth,
                sideways ? previewWidth : previewHeight,
                frontFacing);

        camera.setPreviewCallback(this);
        // Without a surface yet, the preview is started later by surfaceCreated.
        if (surfaceReady) {
            startPreview(previewSurface.getHolder());
        }
    }

    private int displayRotationDegrees() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        // surfaceCreated can come while the camera is closed, e.g. while permission is being
        // asked; startCamera then starts the preview itself.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // A failure is only logged: the screen stays open with no preview.
            Log.e(TAG, "Cannot start the camera preview", e);
        }
    }

    private void stopCamera() {
        if (camera == null) {
            return;
        }
        // The callback is removed before release so onPreviewFrame is not called for a released
        // camera.
        camera.setPreviewCallback(null);
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot stop the camera preview", e);
        }
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames after finish(), e.g. once a match has closed the screen, are dropped.
        if (data == null || isFinishing()) {
            return;
        }
        try {
            processor.processByteBuffer(ByteBuffer.wrap(data),
                    new FrameMetadata(previewWidth, previewHeight, frameRotation), graphicOverlay);
        } catch (MlKitException e) {
            // A frame whose bytes do not match the stored size is only logged, and the next frame
            // is tried.
            Log.e(TAG, "Cannot process the camera frame", e);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            try {
                // Only the preview stops, since its display is going; the camera stays open until
                // onPause releases it.
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "Cannot stop the camera preview", e);
            }
        }
    }
}
