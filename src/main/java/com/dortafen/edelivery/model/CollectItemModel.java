/*
 * Parcelable row for one item to collect: its code, its name, the expected quantity as text, an
 * int collected value and the collected quantity as text. An object is either built empty and
 * filled through setters, or rebuilt by CREATOR, which calls the Parcel constructor. That
 * constructor must read the six fields in exactly the order writeToParcel writes them.
 */
package com.dortafen.edelivery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectItemModel implements Parcelable {

    private int collectItemID;
    private String itemCode;
    private String itemName;
    /**
     * Quantities are held as strings and never parsed here, so this class does no numeric
     * checking.
     */
    private String itemQuantity;

    /**
     * It is an int rather than a boolean, so it parcels with writeInt and stays 0 when never set.
     */
    private int collected;
    private String collectedQuantity;

    public CollectItemModel() {
    }

    public int getCollectItemID() {
        return collectItemID;
    }

    public void setCollectItemID(int collectItemID) {
        this.collectItemID = collectItemID;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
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

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public String getCollectedQuantity() {return collectedQuantity;}

    public void setCollectedQuantity(String collectedQuantity) {this.collectedQuantity = collectedQuantity;}

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public CollectItemModel createFromParcel(Parcel source) {
            return new CollectItemModel(source);
        }

        @Override
        public CollectItemModel[] newArray(int size) {
            return new CollectItemModel[size];
        }
    };

    /**
     * Reads in write order: ID, code, name, quantity, collected, collectedQuantity. Swapping any
     * two reads shifts every later field. A null string written by writeString comes back as null.
     */
    public CollectItemModel(Parcel parcel){
        collectItemID = parcel.readInt();
        itemCode = parcel.readString();
        itemName = parcel.readString();
        itemQuantity = parcel.readString();
        collected = parcel.readInt();
        collectedQuantity = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(collectItemID);
        parcel.writeString(itemCode);
        parcel.writeString(itemName);
        parcel.writeString(itemQuantity);
        parcel.writeInt(collected);
        parcel.writeString(collectedQuantity);
    }
}
