/*
 * Collects a handwritten signature and returns it to the caller as PNG bytes. Clear wipes the
 * canvas, and cancel finishes without setting a result. Save refuses an empty canvas, then
 * compresses the drawing into the result intent.
 */
package com.dortafen.edelivery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.view.DrawingView;

import java.io.ByteArrayOutputStream;

public class SignatureActivity extends BaseActivity implements View.OnClickListener {

    private DrawingView mDrawingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        mDrawingView = findViewById(R.id.drawing_view);
        findViewById(R.id.clear_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.save_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.clear_button) {
            mDrawingView.reset();
        } else if (id == R.id.cancel_button) {
            finish();
        } else if (id == R.id.save_button) {
            // With no strokes a toast is shown and the screen stays open.
            if (!mDrawingView.hasStrokes()) {
                MyUtil.showToast(R.string.no_signature, this);
                return;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            mDrawingView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            Intent intent = new Intent();
            // The signature is returned as a PNG byte array under the SIGNATURE_BITMAP extra, not
            // as a Bitmap object, so the caller must decode it.
            intent.putExtra("SIGNATURE_BITMAP", outputStream.toByteArray());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
