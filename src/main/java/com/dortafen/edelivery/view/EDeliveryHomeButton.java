/*
 * Home screen button that inflates layout_home_button into this RelativeLayout and sets up an
 * image and a label once from XML attributes, with no setters afterwards.
 */
package com.dortafen.edelivery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortafen.edelivery.R;

public class EDeliveryHomeButton extends RelativeLayout {
    private Context mContext;
    private TextView buttonText;
    private ImageView buttonImage;

    private int textResource = -1;
    private int textSize;
    /**
     * Default label colour when no textColor attribute is given or attrs is null.
     */
    private int textColorResource = R.color.colorTextYellow;
    private int buttonIconResource = -1;

    public EDeliveryHomeButton(Context context) {
        this(context, null);
    }

    public EDeliveryHomeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EDeliveryHomeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    /**
     * Without attrs, textSize stays 0 and is applied as a 0 px size, while the colour uses
     * colorTextYellow.
     */
    private void init(AttributeSet attrs) {
        RelativeLayout linearLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_home_button, this);
        buttonText = linearLayout.findViewById(R.id.button_text);
        buttonImage = linearLayout.findViewById(R.id.button_image);

        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.EDeliveryHomeButton);
            textResource = typedArray.getResourceId(R.styleable.EDeliveryHomeButton_text, -1);
            textColorResource = typedArray.getResourceId(R.styleable.EDeliveryHomeButton_textColor, R.color.colorTextYellow);
            textSize = typedArray.getDimensionPixelSize(R.styleable.EDeliveryHomeButton_textSize, getResources().getDimensionPixelSize(R.dimen.general_text_size));
            buttonIconResource = typedArray.getResourceId(R.styleable.EDeliveryHomeButton_iconImage, -1);
            typedArray.recycle();
        }

        // With no iconImage attribute, the image is made GONE rather than left empty, so it takes
        // no space in the RelativeLayout.
        if (buttonIconResource != -1) {
            buttonImage.setImageResource(buttonIconResource);
        } else {
            buttonImage.setVisibility(GONE);
        }

        // -1 means no text attribute, in which case the label keeps the text given by the inflated
        // layout.
        if (textResource != -1) {
            buttonText.setText(textResource);
        }
        buttonText.setTextColor(mContext.getResources().getColor(textColorResource));
        // Pixels from getDimensionPixelSize are passed as COMPLEX_UNIT_PX so they are not scaled a
        // second time.
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

}
