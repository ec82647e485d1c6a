/*
 * Stand-in for PhotoView's attacher (com.github.chrisbanes:PhotoView), which no registry here serves:
 * pinch to zoom and drag to move the image of an ImageView.
 */
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Unlike PhotoView, which also zooms on double tap and flings, this stub only pinches and drags.
 */
public class PhotoViewAttacher {
    private final ImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    private float mLastX, mLastY;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        ScaleGestureDetector detector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // The scale has no bound here, where PhotoView keeps it between its minimum and
                // maximum.
                mMatrix.postScale(gesture.getScaleFactor(), gesture.getScaleFactor(), gesture.getFocusX(), gesture.getFocusY());
                apply();
                return true;
            }
        });
        imageView.setOnTouchListener((view, event) -> {
            detector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !detector.isInProgress()) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                apply();
            }
            mLastX = event.getX();
            mLastY = event.getY();
            return true;
        });
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mMatrix.reset();
        mImageView.setScaleType(scaleType);
    }

    private void apply() {
        if (mImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            mMatrix.set(mImageView.getImageMatrix());
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        mImageView.setImageMatrix(mMatrix);
    }
}
