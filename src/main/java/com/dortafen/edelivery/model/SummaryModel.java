/*
 * Extends an order with a dial time and a summary status, and keeps both across Android Parcel
 * round trips by appending them after the order's own fields.
 */
package com.dortafen.edelivery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SummaryModel extends OrderModel {

    /**
     * Status codes start at 1, so the default 0 left by the no-arg constructor matches none of
     * them.
     */
    public static final int SUMMARY_STATUS_NORMAL = 1;
    public static final int SUMMARY_STATUS_DELAY = 2;
    public static final int SUMMARY_STATUS_URGENT = 3;
    private int dialTime;
    private int summaryStatus;

    public SummaryModel() {
    }

    public int getDialTime() {
        return dialTime;
    }

    public void setDialTime(int dialTime) {
        this.dialTime = dialTime;
    }

    public int getSummaryStatus() {
        return summaryStatus;
    }

    public void setSummaryStatus(int summaryStatus) {
        this.summaryStatus = summaryStatus;
    }

    /**
     * Must read in the same order that writeToParcel writes: the order's fields first, then
     * dialTime, then summaryStatus.
     */
    public SummaryModel(Parcel in) {
        super(in);
        dialTime = in.readInt();
        summaryStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(dialTime);
        out.writeInt(summaryStatus);
    }

    /**
     * Lets Android rebuild a SummaryModel, not a bare order, when unparcelling, by calling the
     * Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                public SummaryModel createFromParcel(Parcel in) {
                    return new SummaryModel(in);
                }

                public SummaryModel[] newArray(int size) {
                    return new SummaryModel[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }
}
