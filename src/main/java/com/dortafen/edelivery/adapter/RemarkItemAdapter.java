/*
 * Shows a list of remarks, each row holding the remark's bitmap and its text. Rows are inflated
 * once and reused through a ViewHolder kept in the row's tag. Tapping a row's delete button
 * reports that row's position to the OnRemarkItemClickListener given at construction. The adapter
 * never removes anything itself. When the listener is null, the delete buttons are not wired, so
 * the list can only be viewed.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.model.RemarkItemModel;

import java.util.List;

public class RemarkItemAdapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Kept as passed in. getCount and getView read this list directly, so it must not be null.
     */
    private List<RemarkItemModel> mRemarkItemModelList;

    public RemarkItemAdapter(Context context, List<RemarkItemModel> remarkItemModelList, OnRemarkItemClickListener listener){
        this.mContext = context;
        this.mRemarkItemModelList = remarkItemModelList;
        this.mOnRemarkItemClickListener = listener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mRemarkItemModelList.size();
    }

    @Override
    public RemarkItemModel getItem(int position) {
        return mRemarkItemModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs move when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemarkItemAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new RemarkItemAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.cell_item_remark, parent,false);
            holder.remarkImage = convertView.findViewById(R.id.remark_image);
            holder.remark = convertView.findViewById(R.id.remark_text);
            holder.deleteButton = convertView.findViewById(R.id.delete_button);
            convertView.setTag(holder);
        } else {
            holder = (RemarkItemAdapter.ViewHolder) convertView.getTag();
        }

        RemarkItemModel model = mRemarkItemModelList.get(position);
        holder.remarkImage.setImageBitmap(model.getRemarkBitmap());
        holder.remark.setText(model.getRemark());

        // Without a listener the button gets no tag and no click handler, so onClick is never
        // reached from it.
        if (this.mOnRemarkItemClickListener != null) {
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(this);
        }

        return convertView;
    }

    private class ViewHolder{
        public ImageView remarkImage;
        public TextView remark;
        public ImageView deleteButton;
    }

    /**
     * Gets the position of the row whose delete button was tapped. Removing the item and
     * refreshing the list is up to the implementer.
     */
    public interface OnRemarkItemClickListener{
        void OnRemarkItemDeleteButtonClickListener(int position);
    }

    private OnRemarkItemClickListener mOnRemarkItemClickListener;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete_button){
            // The tag set in getView is unboxed back into the row position before it is reported.
            mOnRemarkItemClickListener.OnRemarkItemDeleteButtonClickListener((int)v.getTag());
        }
    }
}
