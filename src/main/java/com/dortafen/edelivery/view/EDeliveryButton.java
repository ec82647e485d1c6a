/*
 * A compound button: a LinearLayout that inflates layout_button into itself and fills its icon and
 * text from the EDeliveryButton XML attributes. All set-up happens once in init, called from the
 * constructors. The fields keep the values read there, and the attributes are not read again.
 */
package com.dortafen.edelivery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.edelivery.R;

public class EDeliveryButton extends LinearLayout {
    private Context mContext;
    private TextView buttonText;
    private ImageView buttonIcon;

    private int textResource = -1;
    private int textSize;
    private int textColorResource = R.color.white;
    private int buttonIconResource = -1;

    public EDeliveryButton(Context context) {
        this(context, null);
    }

    public EDeliveryButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EDeliveryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // With this view as root, the layout is attached and the root itself is returned, so
        // linearLayout is this view.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_button, this);
        buttonText = linearLayout.findViewById(R.id.button_text);
        buttonIcon = linearLayout.findViewById(R.id.button_icon);

        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.EDeliveryButton);
            // -1 means the attribute was not given and is checked below. The text colour defaults
            // to white and the text size to general_text_size.
            textResource = typedArray.getResourceId(R.styleable.EDeliveryButton_text, -1);
            textColorResource = typedArray.getResourceId(R.styleable.EDeliveryButton_textColor, R.color.white);
            textSize = typedArray.getDimensionPixelSize(R.styleable.EDeliveryButton_textSize, getResources().getDimensionPixelSize(R.dimen.general_text_size));
            buttonIconResource = typedArray.getResourceId(R.styleable.EDeliveryButton_iconImage, -1);
            // The TypedArray must be recycled once reading is done.
            typedArray.recycle();
        }

        // Without an icon, the icon view is taken out of the layout with GONE, leaving only the
        // text.
        if (buttonIconResource != -1) {
            buttonIcon.setImageResource(buttonIconResource);
        } else {
            buttonIcon.setVisibility(GONE);
        }

        // No text resource leaves whatever text the layout defines.
        if (textResource != -1) {
            buttonText.setText(textResource);
        }
        buttonText.setTextColor(mContext.getResources().getColor(textColorResource));
        // The size is applied in pixels because getDimensionPixelSize has already converted it.
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
