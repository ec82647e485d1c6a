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

    // A preview frame (NV21) of the camera's size, with the QR code of the text in its middle, or blank
    private static byte[] frame(int width, int height, String text) throws Exception {
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 200);
        if (text != null) {
            int size = Math.min(width, height) / 2;
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int left = (width - size) / 2, top = (height - size) / 2;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    data[(top + y) * width + left + x] = matrix.get(x, y) ? (byte) 10 : (byte) 200;
                }
            }
        }
        return data;
    }

    @Test
    public void aFrameWithAQRCodeReturnsItsTextAfterFramesWithout() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ScanQRCodeActivity activity = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Field field = activity.getCameraManager().getClass().getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity.getCameraManager());
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, null));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, "TRANSFER-CODE-42"));
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("TRANSFER-CODE-42", shadowOf(activity).getResultIntent().getBundleExtra("result").getString("result"));
    }
}
