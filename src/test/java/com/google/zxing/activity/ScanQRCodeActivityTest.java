/*
 * Feeds synthetic camera preview frames to the two scanner activities through Robolectric's camera
 * shadow. Each test checks that the decoded text comes back as the activity's result. frame builds
 * an NV21 buffer with the code turned into landscape. camera registers a back camera and fires
 * surfaceCreated so the activity opens it, then reads that camera back by reflection. result waits
 * for the activity to finish and reads its result.
 */
package com.google.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeActivityTest {

    // A preview frame (NV21) of the camera's size, landscape; the portrait screen shows it turned by 90 degrees,
    // with the code in its middle as drawn, or blank
    private static byte[] frame(int width, int height, BitMatrix code) {
        // An NV21 buffer is width*height luminance bytes plus half as many chroma bytes, so a
        // 640x480 frame needs 460800. Filling with 200 gives a light background, and dark modules
        // are written as 10.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 200);
        if (code != null) {
            // Both offsets centre the code on the portrait screen, whose width is the frame's
            // height. With a 640x480 frame and a 240-pixel code, left = (480-240)/2 = 120 and top
            // = (640-240)/2 = 200.
            int left = (height - code.getWidth()) / 2, top = (width - code.getHeight()) / 2;
            // Only the luminance plane is written, indexed as frame row times width plus frame
            // column. The chroma bytes keep 200.
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // the screen's point (left + x, top + y) is the frame's (top + y, height - 1 - left - x)
                    data[(height - 1 - left - x) * width + top + y] = code.get(x, y) ? (byte) 10 : (byte) 200;
                }
            }
        }
        return data;
    }

    // The scanner's camera, once its preview surface has come up
    private static Camera camera(ScanOrderActivity activity) throws Exception {
        // A back camera must be registered so the camera manager finds one to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // Calling each surfaceCreated by hand stands in for the preview surface coming up, which
        // is when the activity opens the camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The manager keeps the camera in a private mCamera field, hence the reflection.
        Field field = activity.getCameraManager().getClass().getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(activity.getCameraManager());
    }

    private static String result(Activity activity) throws InterruptedException {
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The text sits under the "result" key inside a bundle extra also named "result".
        return shadowOf(activity).getResultIntent().getBundleExtra("result").getString("result");
    }

    @Test
    public void aFrameWithAQRCodeReturnsItsTextAfterFramesWithout() throws Exception {
        ScanQRCodeActivity activity = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        Camera camera = camera(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, null));
        // The sleep and the main-looper idle give any decoding of the blank frame time to post its
        // outcome before the activity is checked to still be running.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // The QR code's side is half the frame's shorter side, so it fits well inside the screen.
        int side = Math.min(size.width, size.height) / 2;
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height,
                new QRCodeWriter().encode("TRANSFER-CODE-42", BarcodeFormat.QR_CODE, side, side)));
        assertEquals("TRANSFER-CODE-42", result(activity));
    }

    @Test
    public void aBarcodeHeldLevelOnThePortraitScreenIsRead() throws Exception {
        ScanOrderActivity activity = Robolectric.buildActivity(ScanOrderActivity.class).setup().get();
        Camera camera = camera(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height,
                new Code128Writer().encode("BT-721-KLN", BarcodeFormat.CODE_128, size.height * 2 / 3, 60)));
        assertEquals("BT-721-KLN", result(activity));
    }
}
