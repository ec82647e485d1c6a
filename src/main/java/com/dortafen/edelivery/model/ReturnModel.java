/*
 * Order subtype for a return that holds the rejected delivery items, the items to collect and a
 * checked flag. Parcelling writes the OrderModel fields first, then the flag as one byte, then the
 * two lists. The Parcel constructor reads them back in that order, using each item type's CREATOR.
 */
package com.dortafen.edelivery.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ReturnModel extends OrderModel {

    private List<DeliveryListModel> rejectedListModelList;
    private List<CollectItemModel> collectItemModelList;

    /**
     * Not part of equals or hashCode, which compare orderID only, so two entries that differ only
     * in this flag are equal.
     */
    private boolean checked;

    public ReturnModel() {
        super();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<DeliveryListModel> getRejectedListModelList() {
        return rejectedListModelList;
    }

    public void setRejectedListModelList(List<DeliveryListModel> rejectedListModelList) {
        this.rejectedListModelList = rejectedListModelList;
    }

    public List<CollectItemModel> getCollectItemModelList() {
        return collectItemModelList;
    }

    public void setCollectItemModelList(List<CollectItemModel> collectItemModelList) {
        this.collectItemModelList = collectItemModelList;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ReturnModel createFromParcel(Parcel source) {
            return new ReturnModel(source);
        }

        @Override
        public ReturnModel[] newArray(int size) {
            return new ReturnModel[size];
        }
    };

    public ReturnModel(Parcel parcel){
        super(parcel);
        // One byte where nonzero means true, matching the 1 or 0 written in writeToParcel.
        checked = parcel.readByte() != 0;
        // A null list written by writeTypedList is read back as null rather than as an empty list.
        rejectedListModelList = parcel.createTypedArrayList(DeliveryListModel.CREATOR);
        collectItemModelList = parcel.createTypedArrayList(CollectItemModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeByte((byte) (checked ? 1 : 0));
        parcel.writeTypedList(rejectedListModelList);
        parcel.writeTypedList(collectItemModelList);
    }
}
