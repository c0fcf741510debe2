/*
 * The camera opens only when the preview surface exists, the permission is granted and no camera
 * is open yet. onResume, surfaceCreated and a granted permission each try, so whichever comes last
 * opens it. release undoes the opening on pause, on loss of the surface, on failure and after a
 * successful decode.
 */
package com.brirolor.global.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welmelor.app.R;

/**
 * The code scanner: shows the camera preview and decodes its frames (zxing: QR and bar codes)
 * until one is read, then returns its text as the extra "result" with RESULT_OK. Back, a refused
 * camera permission or a camera that cannot be opened return RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;

    /**
     * One reader is reused for every frame, and its state is reset after each attempt, whether a
     * code was found or not.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView preview = (SurfaceView) findViewById(R.id.sv_capture);
        preview.getHolder().addCallback(this);
        // Without the permission, the answer arrives in onRequestPermissionsResult; until then
        // openCamera returns early.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, R.string.camera_open_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // holder is cleared first so a later onResume cannot open the camera onto a surface that
        // no longer exists.
        holder = null;
        release();
    }

    private void openCamera() {
        if (camera != null || holder == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open opens the first back-facing camera. Any failure from here on, such as
            // the camera being in use, lands in the catch, which frees what was already opened.
            camera = Camera.open();
            // Only the shown preview turns to portrait; the frame bytes passed to onPreviewFrame
            // stay in the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            release();
            Toast.makeText(this, R.string.camera_open_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** One preview frame (NV21: its first width x height bytes are the luminance). */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The whole frame is scanned, from offset 0,0 at the full preview size, without mirroring.
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Releasing before finishing removes the preview callback, so no later frame can be
            // decoded and send a second result.
            release();
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing frees the camera for other apps; onResume reopens it if the surface still
        // exists.
        release();
    }

    private void release() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a camera that is
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
