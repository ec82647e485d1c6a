/*
 * Stand-in for recyclerview-flexibledivider's vertical divider (com.yqritc), which no registry here
 * serves: a space of the given size and colour between the items of a horizontal list.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mSize;

    private VerticalDividerItemDecoration(int color, int size) {
        mPaint.setColor(color);
        mSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mSize, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom(), mPaint);
        }
    }

    public static class Builder {
        private final Context mContext;
        private int mColor;
        private int mSize;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        public Builder sizeResId(int sizeResId) {
            mSize = mContext.getResources().getDimensionPixelSize(sizeResId);
            return this;
        }

        public VerticalDividerItemDecoration build() {
            // Unset colour and size stay 0 here, so the divider is invisible and has no width,
            // whereas the library falls back to the theme's list divider.
            return new VerticalDividerItemDecoration(mColor, mSize);
        }
    }
}
