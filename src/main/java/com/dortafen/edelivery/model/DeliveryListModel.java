/*
 * Parcelable row for one delivered item. It carries the code, name and quantity as text, an int
 * rejected value with its reject quantity text, and a list of serial numbers. It is built with
 * setters or rebuilt through CREATOR, whose Parcel constructor reads the fields back in the order
 * writeToParcel writes them. ReturnModel parcels lists of these with writeTypedList and reads them
 * with this class's CREATOR.
 */
package com.dortafen.edelivery.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DeliveryListModel implements Parcelable {

    private int deliveryItemID;
    private String itemCode;
    private String itemName;
    private String itemQuantity;

    private int rejected;
    private String rejectQuantity;

    /**
     * The getter returns this exact list and the setter stores the caller's list, so editing the
     * list from outside edits this model too.
     */
    private List<String> itemSerialNumberList;

    public DeliveryListModel() {
    }

    public String getItemName() {
        return itemName;
    }

    public int getDeliveryItemID() {
        return deliveryItemID;
    }

    public void setDeliveryItemID(int deliveryItemID) {
        this.deliveryItemID = deliveryItemID;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(String itemQuantity) {
        this.itemQuantity = itemQuantity;
    }

    public int getRejected() {
        return rejected;
    }

    public void setRejected(int rejected) {
        this.rejected = rejected;
    }

    public String getRejectQuantity() {
        return rejectQuantity;
    }

    public void setRejectQuantity(String rejectQuantity) {
        this.rejectQuantity = rejectQuantity;
    }

    public List<String> getItemSerialNumberList() {
        return itemSerialNumberList;
    }

    public void setItemSerialNumberList(List<String> itemSerialNumberList) {
        this.itemSerialNumberList = itemSerialNumberList;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DeliveryListModel createFromParcel(Parcel source) {
            return new DeliveryListModel(source);
        }

        @Override
        public DeliveryListModel[] newArray(int size) {
            return new DeliveryListModel[size];
        }
    };

    /**
     * Fields are read in write order, with the serial list last. A null list written by
     * writeStringList is read back as null, not as an empty list.
     */
    public DeliveryListModel(Parcel parcel) {
        deliveryItemID = parcel.readInt();
        itemCode = parcel.readString();
        itemName = parcel.readString();
        itemQuantity = parcel.readString();
        rejected = parcel.readInt();
        rejectQuantity = parcel.readString();
        itemSerialNumberList = parcel.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any new field must be written here and read at the same position in the Parcel
        // constructor. The flags argument i is unused.
        parcel.writeInt(deliveryItemID);
        parcel.writeString(itemCode);
        parcel.writeString(itemName);
        parcel.writeString(itemQuantity);
        parcel.writeInt(rejected);
        parcel.writeString(rejectQuantity);
        parcel.writeStringList(itemSerialNumberList);
    }
}
