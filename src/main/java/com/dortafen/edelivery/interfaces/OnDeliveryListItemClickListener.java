/*
 * Callback for a delivery list row that reports, by position, which of its two buttons was
 * pressed.
 */
package com.dortafen.edelivery.interfaces;

public interface OnDeliveryListItemClickListener {

    void onSerialNumberButtonClick(int deliveryItemPosition);
    void onRejectButtonClick(int deliveryItemPosition);

}
