/*
 * Shows remark thumbnails followed by one trailing add-image cell, so the item count is the list
 * size plus one, or 1 when the list is null. Binding and clicking both treat the last position as
 * the add button. Binding puts the add icon there, and a click at the position equal to the list
 * size calls OnAddImageButtonClick. Earlier positions report their index through
 * OnThumbnailImageClick.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.model.RemarkItemModel;

import java.util.List;

public class ThumbnailRecyclerViewAdapter extends RecyclerView.Adapter<ThumbnailRecyclerViewAdapter.ImageViewHolder> {
    private List<RemarkItemModel> mRemarkItemModelList;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;

    private OnThumbnailImageListClickListener mOnThumbnailImageListClickListener;

    /**
     * The host gets add requests and thumbnail taps through these two callbacks.
     */
    public interface OnThumbnailImageListClickListener {
        void OnAddImageButtonClick();
        void OnThumbnailImageClick(int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must itself be an ImageView, because it is cast directly
            // and also serves as the click target.
            mImageView = (ImageView)itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With 3 remarks the count is 4: a tap at position 3 equals the list size and means
            // add, and positions 0 to 2 report a thumbnail tap.
            if (getLayoutPosition() == mRemarkItemModelList.size())
                mOnThumbnailImageListClickListener.OnAddImageButtonClick();
            else
                mOnThumbnailImageListClickListener.OnThumbnailImageClick(getLayoutPosition());
        }
    }

    public ThumbnailRecyclerViewAdapter(Context context, List<RemarkItemModel> remarkItemModelList,
                                        OnThumbnailImageListClickListener onThumbnailImageListClickListener) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mRemarkItemModelList = remarkItemModelList;
        this.mOnThumbnailImageListClickListener = onThumbnailImageListClickListener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = (ImageView) this.mLayoutInflater.inflate(R.layout.thumbnail_imageview, parent, false);
        return new ImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // If position is the last one of the list, set add button style to ImageView
        if (getItemCount() == (position + 1)) {
            holder.mImageView.setImageResource(R.drawable.add_image_button);
            holder.mImageView.setContentDescription(mContext.getString(R.string.add_picture));
        } else {
            holder.mImageView.setImageBitmap(mRemarkItemModelList.get(position).getRemarkBitmap());
            // The description is cleared because a recycled view may earlier have been the add
            // cell.
            holder.mImageView.setContentDescription(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.mRemarkItemModelList == null ? 1 : mRemarkItemModelList.size() + 1;
    }
}
