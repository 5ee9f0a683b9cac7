/*
 * Builds CaptureActivity under Robolectric and pushes preview frames into the camera that its
 * scanning view opened. A blank frame must leave the activity open, while a frame with a drawn QR
 * code must end it with RESULT_OK and the decoded text. With no camera registered, opening fails
 * and the activity toasts and finishes.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltetro.lairunfish.qrcode.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void scannedCodeGoesBackAsResult() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registering a back camera lets the scanning view open one; the second test leaves this
        // out to reach the failure path.
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The scanning view keeps its camera in the private field mCamera, which is read by
        // reflection so that frames can be fed to it.
        Camera camera = ReflectionHelpers.getField(a.findViewById(R.id.zxingview), "mCamera");

        // Sized for a 640x480 YUV 4:2:0 frame: 307200 luminance bytes plus half as many chroma
        // bytes, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 0xFF fills the luminance plane with white, so the frame carries no code.
        Arrays.fill(frame, (byte) 0xFF);
        // A copy is passed, so drawing into frame afterwards cannot change what this first
        // callback received.
        shadowOf(camera).invokePreviewCallback(frame.clone()); // a blank frame: keep scanning
        assertFalse(a.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("20170002", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    // Only luminance bytes are darkened. The offsets 170 and 90 centre the 300x300
                    // code in the frame: (640-300)/2 = 170 and (480-300)/2 = 90.
                    frame[(y + 90) * 640 + x + 170] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("20170002", shadowOf(a).getResultIntent().getStringExtra("result"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void cameraThatCannotOpenIsToldAndCloses() {
        // No camera info is added here, so opening the camera fails.
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertEquals("打开相机出错", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
