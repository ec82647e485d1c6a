/*
 * Vertical progress indicator built in code. init adds one horizontally centred vertical
 * LinearLayout, and setCurrentProgress rebuilds its children as a column of dots joined by thin
 * lines.
 */
package com.dortafen.edelivery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.utils.MyUtil;

public class EDeliveryStatusBar extends LinearLayout {
    private Context mContext;
    private LinearLayout mRootLayout;
    private ImageView mYellowBallImageView;
    private ImageView mGreyBallImageView;
    private View mConnectedLineView;

    public EDeliveryStatusBar(Context context) {
        this(context, null);
    }

    public EDeliveryStatusBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EDeliveryStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mRootLayout = new LinearLayout(mContext);
        mRootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mRootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mRootLayout.setOrientation(VERTICAL);
        addView(mRootLayout);

    }

    /**
     * Clears the column and adds one dot per step, with a 1 dp by 120 dp line between each pair of
     * neighbours, so progress 3 gives dot, line, dot, line, dot. Only the first dot uses
     * status_progress_enable, and the rest use status_progress_disable. Zero or a negative value
     * leaves the column empty.
     */
    public void setCurrentProgress(int progress) {
        mRootLayout.removeAllViews();
        for (int i = 0; i < progress; i++) {
            // The field ends up holding only the last dot created.
            mYellowBallImageView = new ImageView(mContext);
            mYellowBallImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (i == 0) {
                mYellowBallImageView.setImageResource(R.drawable.status_progress_enable);
            } else {
                mYellowBallImageView.setImageResource(R.drawable.status_progress_disable);
            }
            mRootLayout.addView(mYellowBallImageView);

            // The check i + 1 < progress skips the line after the last dot.
            if (i + 1 < progress) {
                mConnectedLineView = new View(mContext);
                mConnectedLineView.setBackgroundColor(getResources().getColor(R.color.colorStatusConnectionLine));
                mConnectedLineView.setLayoutParams(new LinearLayout.LayoutParams(MyUtil.dip2px(mContext, 1), MyUtil.dip2px(mContext, 120)));
                mRootLayout.addView(mConnectedLineView);
            }

        }
    }
}
