/*
 * Compound filter button that inflates layout_filter_button into itself and shows either a label
 * or an icon, plus an arrow. The constructors chain into init, which reads the optional XML
 * attributes and styles the label once. After that, the setText overloads and setButtonIcon switch
 * which of the label and icon is visible. showOpenStatus and showCloseStatus rotate the arrow to
 * mark an expanded or collapsed state, and they are meant to alternate because each starts from a
 * fixed angle.
 */
package com.dortafen.edelivery.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.edelivery.R;

public class EDeliveryFilterButton extends LinearLayout {
    private Context mContext;
    private TextView buttonText;
    private ImageView buttonIcon;
    private ImageView buttonArrow;

    /**
     * -1 marks that no text attribute was given, so init leaves the inflated label text untouched.
     */
    private int textResource = -1;
    private int textSize;
    private int textColorResource = android.R.color.black;

    public EDeliveryFilterButton(Context context) {
        this(context, null);
    }

    public EDeliveryFilterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EDeliveryFilterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this view, so the
     * findViewById calls below find them. Without attrs, textSize keeps its field default of 0 and
     * is applied as a 0 px size, and the colour falls back to black.
     */
    private void init(AttributeSet attrs) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_filter_button, this);
        buttonText = linearLayout.findViewById(R.id.filter_button_text);
        buttonIcon = linearLayout.findViewById(R.id.filter_button_icon);
        buttonArrow = linearLayout.findViewById(R.id.filter_button_arrow);

        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.EDeliveryFilterButton);
            textResource = typedArray.getResourceId(R.styleable.EDeliveryFilterButton_text, -1);
            textColorResource = typedArray.getResourceId(R.styleable.EDeliveryFilterButton_textColor, android.R.color.black);
            textSize = typedArray.getDimensionPixelSize(R.styleable.EDeliveryFilterButton_textSize, getResources().getDimensionPixelSize(R.dimen.general_text_size));
            typedArray.recycle();
        }

        if (textResource != -1) {
            buttonText.setText(textResource);
        }
        buttonText.setTextColor(mContext.getResources().getColor(textColorResource));
        // The dimension was read in pixels, so COMPLEX_UNIT_PX keeps it from being scaled again as
        // sp.
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden icon's space in the layout while the label is
     * shown.
     */
    public void setText(int textId) {
        buttonText.setVisibility(VISIBLE);
        buttonIcon.setVisibility(INVISIBLE);
        buttonText.setText(textId);
    }

    public void setText(String text) {
        buttonText.setVisibility(VISIBLE);
        buttonIcon.setVisibility(INVISIBLE);
        buttonText.setText(text);
    }

    public void setButtonIcon(int imageResourceId) {
        buttonText.setVisibility(INVISIBLE);
        buttonIcon.setVisibility(VISIBLE);
        buttonIcon.setImageResource(imageResourceId);
    }

    public void showOpenStatus() {
        // Always animates from 0 to 180 degrees over 200 ms, whatever the arrow's current
        // rotation, so two calls in a row snap back to 0 before turning again.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(buttonArrow, "rotation", 0f, 180f);
        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

    public void showCloseStatus() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(buttonArrow, "rotation", 180f, 0f);
        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

}
