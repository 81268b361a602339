/*
 * Drives QR scanning end to end: openScanQrCode starts the scanner activity with a scan type
 * extra, the test builds that activity from the intent and takes its private camera by reflection,
 * then feeds synthetic NV21 preview frames through Robolectric's shadow camera. Decoded codes
 * become QRScanResult JS events carrying the text and the type given at open. After one result,
 * further frames are ignored until resStartScan is called.
 */
package com.telbevik.meijia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telbevik.meijia.partner.rn.ScanQrCodeModule;
import com.telbevik.meijia.partner.ui.activity.QRScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRScanTest {
    private Camera camera;

    @Before
    public void openScanner() throws Exception {
        Host.grant(Manifest.permission.CAMERA);
        Host.start(null);
        Host.module(ScanQrCodeModule.class).openScanQrCode(7);
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        // 7 is checked because the default of 0 would hide a lost extra.
        assertEquals(7, intent.getIntExtra(ScanQrCodeModule.SCAN_TYPE, 0));
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, intent).setup().get();
        // The camera field is private, so reflection is the only way to reach the instance whose
        // preview callback the shadow drives.
        Field field = QRScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        camera = (Camera) field.get(scanner);
    }

    /** An NV21 preview frame whose luminance shows the text as a QR code, or a blank frame. */
    private byte[] frame(String text) throws Exception {
        // NV21 holds a full-resolution luminance plane followed by interleaved chroma at quarter
        // resolution, so it needs width*height*3/2 bytes; a 640x480 preview gives 460800.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 in the chroma bytes means no colour; the luminance plane is then set to white.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        if (text != null) {
            // The code is a square as tall as the frame, drawn into the left part of the luminance
            // plane at y*width+x, with black (0) for set modules and white elsewhere.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.height; x++) {
                    nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return nv21;
    }

    @Test
    public void aFrameWithACodeSendsItsTextAndType() throws Exception {
        shadowOf(camera).invokePreviewCallback(frame("https://qr.example/1"));
        assertEquals("[{text=https://qr.example/1, type=7}]", Host.js("QRScanResult").toString());
    }

    @Test
    public void scanningWaitsForResStartScan() throws Exception {
        // The second frame is ignored because scanning pauses after the first result.
        shadowOf(camera).invokePreviewCallback(frame("first"));
        shadowOf(camera).invokePreviewCallback(frame("second"));
        assertEquals(1, Host.js("QRScanResult").size());
        Host.module(ScanQrCodeModule.class).resStartScan();
        shadowOf(camera).invokePreviewCallback(frame("second"));
        // Once resumed, the same code is reported again as the second event.
        assertEquals("{text=second, type=7}", Host.js("QRScanResult").get(1));
    }

    @Test
    public void aFrameWithoutACodeSendsNothing() throws Exception {
        // A blank white frame decodes to nothing, so no event is sent.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertTrue(Host.js("QRScanResult").isEmpty());
    }
}
