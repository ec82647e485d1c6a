/*
 * Shows one row per order from the list given to the constructor: a running number, the shipment
 * ID and the consignee company address. Each row is inflated once and then reused through a
 * ViewHolder kept in the row's tag. The detail icon in each row carries its list position as a tag
 * and sends its clicks to this adapter. The adapter then passes that position to the listener
 * given at construction.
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
import com.dortafen.edelivery.interfaces.OnDetailButtonClickListener;
import com.dortafen.edelivery.model.OrderModel;

import java.util.List;

public class DispatchAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Kept as passed in, not copied. getCount, getItem and getView all read this same list
     * directly.
     */
    private List<OrderModel> mDispatchModelList;
    private LayoutInflater mInflater;
    private OnDetailButtonClickListener mOnDetailButtonClickListener;

    public DispatchAdapter(Context context, List<OrderModel> orderModelList, OnDetailButtonClickListener listener) {
        this.mContext = context;
        this.mDispatchModelList = orderModelList;
        this.mOnDetailButtonClickListener = listener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDispatchModelList.size();
    }

    @Override
    public OrderModel getItem(int position) {
        return mDispatchModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so an ID follows the row's place in the list, not the
        // order itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cell_item_dispatch, parent,false);
            holder.shipmentIndex = convertView.findViewById(R.id.shipment_index);
            holder.shipmentID = convertView.findViewById(R.id.shipment_id);
            holder.address = convertView.findViewById(R.id.address);
            holder.detailButton = convertView.findViewById(R.id.dispatch_item_detail_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderModel model = mDispatchModelList.get(position);
        // Rows are numbered from 1, so position 0 shows "1" and position 4 shows "5".
        holder.shipmentIndex.setText(String.valueOf(position+1));
        holder.shipmentID.setText(model.getShipmentID());
        holder.address.setText(model.getConsigneeCompanyAddress());
        // The tag is rewritten on every bind because a recycled row may now stand at a different
        // position. onClick reads it back to find which row was tapped.
        holder.detailButton.setTag(position);
        holder.detailButton.setOnClickListener(this);

        return convertView;
    }

    private class ViewHolder {
        public TextView shipmentIndex;
        public TextView shipmentID;
        public TextView address;
        public ImageView detailButton;
    }

    @Override
    public void onClick(View view) {
        // The ID check makes sure that only the detail icon reaches the listener, even though one
        // handler serves every row.
        if (view.getId()== R.id.dispatch_item_detail_button){
            mOnDetailButtonClickListener.onDetailButtonClick((Integer) view.getTag());
        }
    }
}
