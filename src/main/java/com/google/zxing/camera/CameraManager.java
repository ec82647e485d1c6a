package com.google.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

// Opens the back camera, shows its preview in portrait and hands single preview frames on for decoding
public class CameraManager {

    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second call keeps the camera that is already open, so a new holder takes effect only
        // after closeDriver.
        if (mCamera == null) {
            // Camera.open() returns null on a device without a back-facing camera.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("No camera");
            }
            // This turns only the on-screen preview. Preview frames still arrive landscape, which
            // is why decode turns them itself.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
        }
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    // The next preview frame goes to the handler as message: arg1 width, arg2 height, obj the YUV data
    public void requestPreviewFrame(Handler handler, int message) {
        if (mCamera != null) {
            // This asks for one frame per request. The decoder requests the next frame only after
            // each attempt, so frames never queue behind a slow decode.
            mCamera.setOneShotPreviewCallback((data, camera) ->
                    handler.obtainMessage(message, mPreviewWidth, mPreviewHeight, data).sendToTarget());
        }
    }
}
