/*
 * Backs a ListView of orders, showing each order's shipment ID and consignee company address in a
 * cell_item_transfer row. The list is held by reference and replaced through updateListView, which
 * tells the view to redraw. Recycled rows keep their TextViews in a ViewHolder tag, so the lookups
 * happen once per row view.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.model.OrderModel;

import java.util.List;

public class TransferAdapter extends BaseAdapter {

    private List<OrderModel> mTransferModelList;
    private LayoutInflater mInflater;

    public TransferAdapter(Context context, List<OrderModel> orderModelList) {
        this.mTransferModelList = orderModelList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps in the caller's list without copying it; passing null makes the list show no rows.
     */
    public void updateListView(List<OrderModel> orderModelList) {
        this.mTransferModelList = orderModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not reached while it is
        // null.
        return mTransferModelList == null ? 0 : mTransferModelList.size();
    }

    @Override
    public OrderModel getItem(int position) {
        return mTransferModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs do not stay with an order when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cell_item_transfer, parent, false);
            holder.shipmentID = convertView.findViewById(R.id.shipment_id);
            holder.address = convertView.findViewById(R.id.address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderModel model = mTransferModelList.get(position);
        holder.shipmentID.setText(model.getShipmentID());
        holder.address.setText(model.getConsigneeCompanyAddress());

        return convertView;
    }

    private class ViewHolder {
        public TextView shipmentID;
        public TextView address;
    }
}
