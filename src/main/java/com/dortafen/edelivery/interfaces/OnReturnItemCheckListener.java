/*
 * Callback that reports a return row's position and its new checked state.
 */
package com.dortafen.edelivery.interfaces;

public interface OnReturnItemCheckListener {

    void onReturnItemCheck (int returnModelPosition, boolean isChecked);
}
