/*
 * Selectable row in a filter list that inflates layout_filter_item_button into itself, shows a
 * label with an optional left drawable, and marks the selected state with a tick and a background
 * colour. init reads the XML attributes once, builds the label, then applies the initial
 * selection. Later changes go through setSelected, which repeats the same tick and background
 * switch and stores the flag in the selected field.
 */
package com.dortafen.edelivery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.utils.MyUtil;

public class EDeliveryFilterItemButton extends LinearLayout {
    private Context mContext;
    private TextView filterButton;
    private ImageView filterTick;
    private LinearLayout rootLayout;

    private int textResource = -1;
    private int textSize;
    private int textColorResource = android.R.color.black;

    /**
     * -1 means no drawableLeft attribute, and drawablePadding is applied only when a drawable is
     * shown.
     */
    private int drawableLeftResource = -1;
    private int drawablePadding;
    private boolean selected;

    public EDeliveryFilterItemButton(Context context) {
        this(context, null);
    }

    public EDeliveryFilterItemButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EDeliveryFilterItemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        rootLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_filter_item_button, this);
        filterButton = rootLayout.findViewById(R.id.filter_button);
        filterTick = rootLayout.findViewById(R.id.filter_tick);


        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.EDeliveryFilterItemButton);
            textResource = typedArray.getResourceId(R.styleable.EDeliveryFilterItemButton_text, -1);
            textColorResource = typedArray.getResourceId(R.styleable.EDeliveryFilterItemButton_textColor, android.R.color.black);
            textSize = typedArray.getDimensionPixelSize(R.styleable.EDeliveryFilterItemButton_textSize, getResources().getDimensionPixelSize(R.dimen.general_text_size));
            drawableLeftResource = typedArray.getResourceId(R.styleable.EDeliveryFilterItemButton_drawableLeft, -1);
            // The default padding is 5 dp, converted to pixels by MyUtil.dip2px.
            drawablePadding = typedArray.getDimensionPixelSize(R.styleable.EDeliveryFilterItemButton_drawablePadding, MyUtil.dip2px(mContext, 5));
            selected = typedArray.getBoolean(R.styleable.EDeliveryFilterItemButton_selected, false);
            typedArray.recycle();
        }

        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
        // width and height first. With no resource, the compound drawables are cleared explicitly.
        if (drawableLeftResource != -1) {
            Drawable drawable = getResources().getDrawable(drawableLeftResource);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            filterButton.setCompoundDrawables(drawable, null, null, null);
            filterButton.setCompoundDrawablePadding(drawablePadding);
        } else {
            filterButton.setCompoundDrawables(null, null, null, null);
        }

        // Colour and size are applied only together with a text resource, so without the text
        // attribute the label keeps the colour and size from the inflated layout.
        if (textResource != -1) {
            filterButton.setText(textResource);
            filterButton.setTextColor(mContext.getResources().getColor(textColorResource));
            filterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // This is the same switch as in setSelected. It is needed here because the initial value
        // comes from the selected attribute, which is false when absent or when attrs is null.
        if (selected) {
            filterTick.setVisibility(VISIBLE);
            rootLayout.setBackgroundResource(R.color.colorLanguageItemSelected);
        } else {
            filterTick.setVisibility(INVISIBLE);
            rootLayout.setBackgroundResource(R.color.colorSearchListBackground);
        }
    }

    /**
     * Overrides View.setSelected without calling super, so the state lives in this class's field
     * and shows only through the tick visibility and the root background.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            filterTick.setVisibility(VISIBLE);
            rootLayout.setBackgroundResource(R.color.colorLanguageItemSelected);
        } else {
            filterTick.setVisibility(INVISIBLE);
            rootLayout.setBackgroundResource(R.color.colorSearchListBackground);
        }
    }
}
