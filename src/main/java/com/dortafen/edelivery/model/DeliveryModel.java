/*
 * Order subtype that adds a dial time and a delivery status. The status is meant to hold one of
 * the three DELIVERY_STATUS constants, though the setter accepts any int. Parcelling appends its
 * two ints after every OrderModel field.
 */
package com.dortafen.edelivery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryModel extends OrderModel {

    /**
     * An unset status stays 0, which matches none of these constants.
     */
    public static final int DELIVERY_STATUS_NORMAL = 1;
    public static final int DELIVERY_STATUS_DELAY = 2;
    public static final int DELIVERY_STATUS_URGENT = 3;

    private int dialTime;
    private int deliveryStatus;

    public DeliveryModel() {
        super();
    }

    public int getDialTime() {
        return dialTime;
    }

    public void setDialTime(int dialTime) {
        this.dialTime = dialTime;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DeliveryModel createFromParcel(Parcel source) {
            return new DeliveryModel(source);
        }

        @Override
        public DeliveryModel[] newArray(int size) {
            return new DeliveryModel[size];
        }
    };

    /**
     * super(parcel) must run first because writeToParcel writes the parent fields before dialTime
     * and deliveryStatus. Reading these two ints earlier would take them from the start of the
     * order data.
     */
    public DeliveryModel(Parcel parcel){
        super(parcel);
        dialTime = parcel.readInt();
        deliveryStatus = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(dialTime);
        parcel.writeInt(deliveryStatus);
    }
}
