/*
 * Declares what a scanning host supplies and receives: a decoded Result with its Bundle, the
 * camera manager, a Handler, a crop Rect, and result-and-finish calls.
 */
package com.google.zxing.interfaces;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;

public interface ScannerInterface {

    void handleDecode(Result rawResult, Bundle bundle);

    CameraManager getCameraManager();

    Handler getHandler();

    void setResult(int resultCode, Intent data);

    void finish();

    Rect getCropRect();
}
