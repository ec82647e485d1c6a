/*
 * A custom view that records finger strokes, each with its own colour and width, and shows them
 * over an optional background photo scaled to fit. mViewMatrix maps photo points to the screen for
 * drawing, and mInverseMatrix maps touches back. Both are rebuilt whenever the photo or the view
 * size changes, so the stored paths stay valid across resizes. getBitmap draws the same paths onto
 * a copy of the photo at its full resolution.
 */
package com.dortafen.edelivery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// Finger drawing, optionally over a photo; strokes are kept in the photo's own coordinates
public class DrawingView extends View {

    /**
     * Each stroke owns its Paint, so a later colour or brush change affects only new strokes, and
     * undo removes a stroke together with its look.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private final List<Stroke> mStrokes = new ArrayList<>();
    /**
     * With no background the matrices stay identity, and strokes are stored in view pixels.
     */
    private Bitmap mBackground;
    private final Matrix mViewMatrix = new Matrix();
    private final Matrix mInverseMatrix = new Matrix();
    private int mColor = Color.BLACK;
    private float mBrushSize = 8;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundBitmap(Bitmap background) {
        mBackground = background;
        updateMatrix();
        invalidate();
    }

    /**
     * Takes effect from the next touch-down. The stroke in progress keeps its colour.
     */
    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Given in view pixels and converted to photo pixels at the next touch-down.
     */
    public void setBrushSize(float brushSize) {
        mBrushSize = brushSize;
    }

    public boolean hasStrokes() {
        return !mStrokes.isEmpty();
    }

    /**
     * Removes the most recent stroke, and does nothing when there is none.
     */
    public void undo() {
        if (!mStrokes.isEmpty()) {
            mStrokes.remove(mStrokes.size() - 1);
            invalidate();
        }
    }

    public void reset() {
        mStrokes.clear();
        invalidate();
    }

    // The photo (or a white page of the view's size) with the strokes drawn on it
    public Bitmap getBitmap() {
        Bitmap bitmap;
        if (mBackground != null) {
            // A mutable copy, so the photo shown in the view is not drawn on. The strokes need no
            // scaling because they are already in photo coordinates.
            bitmap = mBackground.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            // The view must already be laid out, because a zero width or height makes createBitmap
            // throw.
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
        }
        Canvas canvas = new Canvas(bitmap);
        for (Stroke stroke : mStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit, so the matrices must follow or touches would land in the
        // wrong place.
        updateMatrix();
    }

    private void updateMatrix() {
        mViewMatrix.reset();
        if (mBackground != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales the photo uniformly to fit and centres it. For example, a 2000x1000
            // photo in a 1000x1000 view is scaled by 0.5 and shifted down 250, so it is drawn as
            // 1000x500.
            mViewMatrix.setRectToRect(new RectF(0, 0, mBackground.getWidth(), mBackground.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // The inverse turns touch points into photo points. In the example above, a touch at (500,
        // 500) maps to (1000, 500). Before layout, or without a photo, both matrices stay
        // identity.
        mViewMatrix.invert(mInverseMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save and restore keep the matrix from affecting anything drawn after this view's
        // content.
        canvas.save();
        canvas.concat(mViewMatrix);
        if (mBackground != null) {
            canvas.drawBitmap(mBackground, 0, 0, null);
        }
        for (Stroke stroke : mStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        mInverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Stroke stroke = new Stroke();
                stroke.paint.setColor(mColor);
                stroke.paint.setStyle(Paint.Style.STROKE);
                stroke.paint.setStrokeCap(Paint.Cap.ROUND);
                stroke.paint.setStrokeJoin(Paint.Join.ROUND);
                // The brush size is in view pixels, so the inverse scale converts it; in the 0.5
                // example, 8 becomes 16 and the line keeps the same width on screen.
                stroke.paint.setStrokeWidth(mInverseMatrix.mapRadius(mBrushSize));
                stroke.path.moveTo(point[0], point[1]);
                // A zero-length segment, so that a tap alone shows a round dot.
                stroke.path.lineTo(point[0], point[1]);
                mStrokes.add(stroke);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Moves and the final lift extend only the latest stroke. The check covers events
                // that arrive with no stroke begun.
                if (!mStrokes.isEmpty()) {
                    mStrokes.get(mStrokes.size() - 1).path.lineTo(point[0], point[1]);
                }
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the view keeps getting MOVE and UP after DOWN.
        // Other actions, such as CANCEL, change nothing but still redraw.
        return true;
    }
}
