/*
 * Callback with no arguments for a toolbar's right-hand button.
 */
package com.dortafen.edelivery.interfaces;

public interface OnToolBarRightButtonClickListener {
    void onToolBarRightButtonClick();
}
