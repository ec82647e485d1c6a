/*
 * Lists return shipments, showing for each the shipment ID, the shipper code, a status name and a
 * checkbox. Status codes are turned into names through a map that the constructor gets from the
 * DatabaseOperation instance. When a row's checkbox changes, the new state is written into that
 * row's ReturnModel and then reported to the OnReturnItemCheckListener. Because of this, the
 * models always hold the selection. updateListView replaces the whole list, and a null list is
 * shown as empty.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnReturnItemCheckListener;
import com.dortafen.edelivery.model.ReturnModel;

import java.util.List;
import java.util.Map;

public class ReturnAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private List<ReturnModel> mReturnModelList;
    private LayoutInflater mInflater;
    /**
     * Maps a status code to the text shown. It is looked up with each row's status in getView.
     */
    private Map<Integer, String> mStatusMap;
    private OnReturnItemCheckListener mOnReturnItemCheckListener;

    public ReturnAdapter(Context context, List<ReturnModel> returnModelList, OnReturnItemCheckListener listener) {
        this.mContext = context;
        this.mReturnModelList = returnModelList;
        this.mOnReturnItemCheckListener = listener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStatusMap = DatabaseOperation.getDatabaseOperation().getStatusMap();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before the data is
        // loaded.
        if (mReturnModelList == null)
            return 0;
        return mReturnModelList.size();
    }

    @Override
    public ReturnModel getItem(int position) {
        return mReturnModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cell_item_return, parent, false);
            holder.shipmentID = convertView.findViewById(R.id.shipment_id);
            holder.shipperCode = convertView.findViewById(R.id.shipper_code);
            holder.status = convertView.findViewById(R.id.status);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReturnModel model = mReturnModelList.get(position);
        holder.shipmentID.setText(model.getShipmentID());
        holder.shipperCode.setText(model.getShipperCode());
        // If a status code has no entry in the map, Map.get returns null for that row.
        holder.status.setText(mStatusMap.get(model.getStatus()));
        // detach the listener so a recycled row doesn't report its old position
        holder.checkBox.setOnCheckedChangeListener(null);
        // No listener is attached while the saved state is restored, so this call neither writes
        // back into the model nor notifies anyone.
        holder.checkBox.setChecked(model.isChecked());
        // The tag is set before the listener is reattached, so any later toggle reads this row's
        // current position.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener(this);
        return convertView;
    }

    private class ViewHolder {
        public TextView shipmentID;
        public TextView shipperCode;
        public TextView status;
        public CheckBox checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The model is updated first, so a redraw shows the new state. Then the listener gets the
        // same position and value.
        mReturnModelList.get((Integer) buttonView.getTag()).setChecked(isChecked);
        mOnReturnItemCheckListener.onReturnItemCheck((Integer) buttonView.getTag(), isChecked);
    }

    /**
     * The new list is kept by reference, and notifyDataSetChanged rebinds the visible rows.
     * Checked states come from the new models.
     */
    public void updateListView(List<ReturnModel> newReturnModelList) {
        this.mReturnModelList = newReturnModelList;
        notifyDataSetChanged();
    }
}
