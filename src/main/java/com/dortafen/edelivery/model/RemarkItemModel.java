/*
 * Pairs remark text with an image file path and decodes that file into a Bitmap on demand. The
 * bitmap is scaled down by a sample size PhotoUtil derives from the file and a screen size shared
 * by all instances. The screen size is static, is set through setScreenSize, and is read whenever
 * bitmap options are built. Only the path and the remark go into a Parcel, so the bitmap and its
 * options are rebuilt lazily after unparcelling.
 */
package com.dortafen.edelivery.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.dortafen.edelivery.utils.PhotoUtil;

public class RemarkItemModel implements Parcelable {

    private String bitmapFilePath;
    private String remark;

    /**
     * Shared by every instance. It must be set before the first call to getRemarkBitmap,
     * getBitmapOptions or refreshBitmap, because the sample size is computed from whatever value
     * it holds at that time.
     */
    private static Point screenSize;
    private Bitmap remarkBitmap;
    private BitmapFactory.Options bitmapOptions;

    public RemarkItemModel() {
    }

    public static void setScreenSize(Point screenSize) {
        RemarkItemModel.screenSize = screenSize;
    }

    public static Point getScreenSize() {
        return screenSize;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Decodes only once. After the first decode the cached bitmap is returned even if the path has
     * changed since. With no path it returns whatever setRemarkBitmap stored, which may be null.
     */
    public Bitmap getRemarkBitmap() {
        if (remarkBitmap == null && bitmapFilePath != null)
            remarkBitmap = PhotoUtil.decodeFile(bitmapFilePath, getBitmapOptions());
        return remarkBitmap;
    }

    // We need to call this every time after bitmapFilePath changes,
    // because bitmapOptions records the sample size, which should
    // change accordingly with the change of bitmapFilePath.
    public void refreshBitmap() {
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = PhotoUtil.getSampleSizeForScreenDisplay(bitmapFilePath, screenSize);
        remarkBitmap = PhotoUtil.decodeFile(bitmapFilePath, bitmapOptions);
    }

    /**
     * Builds the options once and caches them. Later changes to the screen size or the path do not
     * reach them until refreshBitmap replaces them.
     */
    public BitmapFactory.Options getBitmapOptions() {
        if (bitmapOptions == null){
            bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = PhotoUtil.getSampleSizeForScreenDisplay(bitmapFilePath, screenSize);
        }
        return bitmapOptions;
    }

    public void setRemarkBitmap(Bitmap remarkBitmap) {
        this.remarkBitmap = remarkBitmap;
    }

    public String getBitmapFilePath() {
        return bitmapFilePath;
    }

    public void setBitmapFilePath(String bitmapFilePath) {
        this.bitmapFilePath = bitmapFilePath;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public RemarkItemModel createFromParcel(Parcel source) {
            return new RemarkItemModel(source);
        }

        @Override
        public RemarkItemModel[] newArray(int size) {
            return new RemarkItemModel[size];
        }
    };

    /**
     * Reads only the path and the remark, leaving the bitmap and its options null until first
     * requested.
     */
    public RemarkItemModel(Parcel parcel){
        bitmapFilePath = parcel.readString();
        remark = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bitmapFilePath);
        parcel.writeString(remark);
    }
}
