/*
 * Ties a camera scan to the activity's lifetime. On resume it opens the camera once a preview
 * surface exists and creates a CaptureActivityHandler, which runs the decode loop. On pause it
 * stops that handler before the camera closes. A decoded text comes back through handleDecode,
 * which beeps and posts the text so it becomes the activity's result. The decode side reads
 * getCropRect and getHandler for every frame.
 */
package com.google.zxing.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.decoding.CaptureActivityHandler;
import com.google.zxing.interfaces.ScannerInterface;

import java.io.IOException;
import java.util.Collection;

// Scans a shipment id from any barcode the camera sees and returns it as "result" in the "result" bundle
public class ScanOrderActivity extends BaseActivity implements ScannerInterface, SurfaceHolder.Callback {

    private CameraManager mCameraManager;
    private CaptureActivityHandler mHandler;
    private SurfaceView mPreview;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; it decides whether onResume can open
     * the camera at once or must wait for the surface callback.
     */
    private boolean mHasSurface;

    protected int getLayoutId() {
        return R.layout.activity_scan_order;
    }

    // null: every format zxing reads
    protected Collection<BarcodeFormat> getDecodeFormats() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mPreview = findViewById(R.id.capture_preview);
        mCameraManager = new CameraManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = mPreview.getHolder();
        if (mHasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The handler is stopped first, so its decode thread is told to quit and pending results
        // are dropped before the camera is released. The null left behind tells the decode thread
        // to drop any frame it was reading.
        if (mHandler != null) {
            mHandler.quitSynchronously();
            mHandler = null;
        }
        mCameraManager.closeDriver();
        // With no surface yet, the callback is still waiting for surfaceCreated, so it is taken
        // off. With a surface, it stays registered, so surfaceDestroyed can still clear the flag.
        if (!mHasSurface) {
            mPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            mCameraManager.openDriver(holder);
            if (mHandler == null) {
                mHandler = new CaptureActivityHandler(this, getDecodeFormats());
            }
        } catch (IOException | RuntimeException e) {
            // If the camera is missing or fails to open, the activity ends without setting a
            // result, so the caller gets RESULT_CANCELED.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
        if (beep != null) {
            beep.setOnCompletionListener(MediaPlayer::release);
            beep.start();
        }
        Bundle result = new Bundle();
        result.putString("result", rawResult.getText());
        Intent intent = new Intent();
        intent.putExtra("result", result);
        // The result is posted rather than set here; the handler's return_scan_result branch then
        // sets RESULT_OK with this intent and finishes.
        mHandler.obtainMessage(R.id.return_scan_result, intent).sendToTarget();
    }

    @Override
    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    // The crop view's area in the preview frame turned by 90 degrees, as the portrait screen shows it
    @Override
    public Rect getCropRect() {
        View container = findViewById(R.id.capture_container);
        View cropView = findViewById(R.id.capture_crop_view);
        int previewWidth = mCameraManager.getPreviewWidth();
        int previewHeight = mCameraManager.getPreviewHeight();
        if (container.getWidth() == 0 || container.getHeight() == 0) {
            // Before layout the container has no size, so the whole turned frame is used, which
            // also avoids dividing by zero.
            return new Rect(0, 0, previewHeight, previewWidth);
        }
        // Screen x scales to the frame's height and screen y to its width. Example: a 1280x720
        // preview, a 1080x1920 container and a 720x720 crop view at 180,480 give Rect(120, 320,
        // 600, 800).
        int left = cropView.getLeft() * previewHeight / container.getWidth();
        int top = cropView.getTop() * previewWidth / container.getHeight();
        int width = cropView.getWidth() * previewHeight / container.getWidth();
        int height = cropView.getHeight() * previewWidth / container.getHeight();
        return new Rect(left, top, left + width, top + height);
    }
}
