/*
 * Keeps a loop of one frame at a time between two threads. This handler, on the main looper, asks
 * the camera for the next preview frame and sends it to the decode thread's handler. The decode
 * thread turns and crops that frame, tries to read a code and answers with success or failure. A
 * failure asks for another frame and a success goes to the activity. The activity's own
 * return_scan_result message then ends the scan; after a success no further frame is requested.
 */
package com.google.zxing.decoding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dortafen.edelivery.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.interfaces.ScannerInterface;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

// Runs the scan on the activity's side: asks the camera for frames, has the decode thread read them,
// and hands a decoded text back to the activity
public class CaptureActivityHandler extends Handler {

    private final ScannerInterface mActivity;
    private final DecodeThread mDecodeThread;

    public CaptureActivityHandler(ScannerInterface activity, Collection<BarcodeFormat> decodeFormats) {
        super(Looper.getMainLooper());
        mActivity = activity;
        mDecodeThread = new DecodeThread(activity, decodeFormats);
        mDecodeThread.start();
        mActivity.getCameraManager().startPreview();
        // The first frame request starts the loop; requestFrame blocks until the decode thread has
        // made its handler.
        requestFrame();
    }

    private void requestFrame() {
        mActivity.getCameraManager().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview || message.what == R.id.decode_failed) {
            requestFrame();
        } else if (message.what == R.id.decode_succeeded) {
            mActivity.handleDecode((Result) message.obj, message.getData());
        } else if (message.what == R.id.return_scan_result) {
            mActivity.setResult(Activity.RESULT_OK, (Intent) message.obj);
            mActivity.finish();
        }
    }

    public void quitSynchronously() {
        Message.obtain(mDecodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most half a second for the decode looper to end. Success or failure
            // messages already posted are then removed, so none restarts the loop or reports a
            // result after pause.
            mDecodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private static class DecodeThread extends Thread {
        private final ScannerInterface mActivity;
        private final MultiFormatReader mReader = new MultiFormatReader();
        private Handler mHandler;

        DecodeThread(ScannerInterface activity, Collection<BarcodeFormat> decodeFormats) {
            mActivity = activity;
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            if (decodeFormats != null) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            }
            mReader.setHints(hints);
        }

        /**
         * Called from the main thread right after start(), it waits until run() has created the
         * handler and called notifyAll. On interrupt it returns null with the interrupt flag set
         * again.
         */
        synchronized Handler getHandler() {
            while (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return mHandler;
        }

        @Override
        public void run() {
            Looper.prepare();
            synchronized (this) {
                // Assigned inside the synchronized block, so the notifyAll below wakes getHandler
                // only once the field is set.
                mHandler = new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == R.id.decode) {
                            decode((byte[]) message.obj, message.arg1, message.arg2);
                        } else if (message.what == R.id.quit) {
                            Looper.myLooper().quit();
                        }
                    }
                };
                notifyAll();
            }
            Looper.loop();
        }

        // The luminance plane turned by 90 degrees, as the portrait screen shows the landscape frame
        private void decode(byte[] data, int width, int height) {
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Turns the luminance plane 90 degrees clockwise: pixel (x, y) lands in row x,
                    // column height-1-y of a height-wide image. With width 4 and height 2, (0,0)
                    // goes to index 1 and (3,1) to index 6. Only the first width*height bytes are
                    // read.
                    turned[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            Rect rect = mActivity.getCropRect();
            Result result = null;
            try {
                // Width and height are swapped to match the turned image. A crop rect outside that
                // image makes the source throw IllegalArgumentException, which is caught as a
                // frame with no code.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(turned, height, width,
                        rect.left, rect.top, rect.width(), rect.height(), false);
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException | IllegalArgumentException e) {
                // no code in this frame
            } finally {
                // The reader is reset after every frame, read or not, before the next one arrives.
                mReader.reset();
            }
            Handler handler = mActivity.getHandler();
            if (handler == null) {
                // the scan was quit while this frame was read
                return;
            }
            if (result != null) {
                Message.obtain(handler, R.id.decode_succeeded, result).sendToTarget();
            } else {
                Message.obtain(handler, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
