/*
 * Callback that reports the list position whose detail button was tapped.
 */
package com.dortafen.edelivery.interfaces;

public interface OnDetailButtonClickListener {
    void onDetailButtonClick (int position);
}
