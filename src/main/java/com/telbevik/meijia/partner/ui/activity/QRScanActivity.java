/*
 * The camera is opened in onResume and released in onPause, its preview starts once the surface
 * exists, and each preview frame goes to onPreviewFrame. A frame is decoded from its luminance
 * plane, and a hit clears scanning, so later frames are skipped until reScan sets it again. Frames
 * are also ignored while the static context is null.
 */
package com.telbevik.meijia.partner.ui.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telbevik.meijia.partner.logging.Logger;
import com.telbevik.meijia.partner.rn.ScanQrCodeModule;

import java.io.IOException;

/**
 * Camera preview that decodes QR codes in its frames and sends the first text found to JS as
 * "QRScanResult" ({text, type}), then waits for reScan before decoding again. A React activity
 * without a component, so that it is React's current activity while it shows.
 */
public class QRScanActivity extends ReactActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Shared by all instances; onPreviewFrame emits through it and does nothing while it is null.
     */
    public static ReactApplicationContext context;

    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceView preview;
    /**
     * Cleared after a hit so one code is reported only once; reScan sets it again.
     */
    private boolean scanning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back-facing camera; setPreviewCallback
            // then throws NullPointerException, a RuntimeException caught below.
            camera = Camera.open();
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            Logger.logError(e);
            // Opening also fails when the camera is busy or permission is missing; the screen then
            // closes instead of showing an empty preview.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null when opening failed. Releasing here frees the camera for other apps while this
        // screen is paused.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without a camera, because opening failed, there is nothing to attach the surface to.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Logger.logError(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void reScan() {
        scanning = true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving after a hit; they are dropped until reScan.
        if (!scanning || context == null) {
            return;
        }
        // The preview format defaults to NV21, whose first width*height bytes are luminance, e.g.
        // 640x480 gives 307200 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The crop is the whole frame, offset 0,0 at full size, not mirrored; HybridBinarizer
            // turns it to black and white for the QR reader.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // Cleared before emitting, so the code is sent once even if emitting fails.
            scanning = false;
            WritableMap event = Arguments.createMap();
            event.putString("text", result.getText());
            // The scan type comes from the launching intent, or 0 when it has none.
            event.putInt("type", getIntent().getIntExtra(ScanQrCodeModule.SCAN_TYPE, 0));
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("QRScanResult", event);
        } catch (ReaderException e) {
            // No readable code in this frame (ReaderException covers not-found, checksum and
            // format errors); reset clears the reader before the next frame.
            reader.reset();
        }
    }
}
