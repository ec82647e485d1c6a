/*
 * Lists return shipments for confirmation. Each row shows the shipment ID, a status name looked up
 * through DatabaseOperation, a checkbox and three nested LinearListLayout lists. Every bind builds
 * three fresh ReturnCollectItemAdapter instances. One lists the shipment's rejected items, and the
 * other two list its collect items with their original and collected quantities. A checkbox change
 * is written into the row's ReturnModel first and then reported with its position to the
 * OnReturnItemCheckListener. Rows are reused through a ViewHolder kept in the row tag.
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
import com.dortafen.edelivery.view.LinearListLayout;

import java.util.List;

public class ReturnConfirmAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private List<ReturnModel> mReturnModelList;
    private LayoutInflater mInflater;
    private OnReturnItemCheckListener mOnReturnItemCheckListener;

    /**
     * Fetched once in the constructor and used on every bind to turn a status code into its
     * display name.
     */
    private DatabaseOperation databaseOperation;

    public ReturnConfirmAdapter(Context context, List<ReturnModel> returnModelList, OnReturnItemCheckListener listener) {
        this.mContext = context;
        this.mReturnModelList = returnModelList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mOnReturnItemCheckListener = listener;

        databaseOperation = DatabaseOperation.getDatabaseOperation();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cell_item_return_confirm, parent, false);
            holder.shipmentID = convertView.findViewById(R.id.shipment_id);
            holder.shipmentStatus = convertView.findViewById(R.id.shipment_status);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            holder.rejectedItemList = convertView.findViewById(R.id.rejected_item_list);
            holder.originalCollectItemList = convertView.findViewById(R.id.original_collected_item_list);
            holder.collectItemList = convertView.findViewById(R.id.collected_item_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReturnModel model = mReturnModelList.get(position);
        holder.shipmentID.setText(model.getShipmentID());
        // The name is fetched from the database operation object each time a row is bound, not
        // from a cached map.
        holder.shipmentStatus.setText(databaseOperation.getStatusName(model.getStatus()));
        // detach the listener so a recycled row doesn't report its old position
        holder.checkBox.setOnCheckedChangeListener(null);
        // This runs while no listener is attached, so restoring a recycled row's saved state does
        // not write into the model or call the listener.
        holder.checkBox.setChecked(model.isChecked());

        //rejectedItemList
        ReturnCollectItemAdapter rejectedAdapter = new ReturnCollectItemAdapter(mContext, ReturnCollectItemAdapter.ReturnItemListType.REJECTED);
        // A new nested adapter is built on every bind. This way a recycled row never keeps the
        // previous shipment's items, and only this setter's list is needed for the REJECTED type.
        rejectedAdapter.setDeliveryListModelList(model.getRejectedListModelList());
        holder.rejectedItemList.setAdapter(rejectedAdapter);

        //originalCollectItemList
        ReturnCollectItemAdapter originalCollectedAdapter = new ReturnCollectItemAdapter(mContext, ReturnCollectItemAdapter.ReturnItemListType.ORIGINAL_COLLECT);
        // This list and the collected list below read the same collect-item list. Only the
        // quantity shown differs: the item quantity here, the collected quantity below.
        originalCollectedAdapter.setCollectItemModelList(model.getCollectItemModelList());
        holder.originalCollectItemList.setAdapter(originalCollectedAdapter);

        //collectItemList
        ReturnCollectItemAdapter collectedAdapter = new ReturnCollectItemAdapter(mContext, ReturnCollectItemAdapter.ReturnItemListType.COLLECTED);
        collectedAdapter.setCollectItemModelList(model.getCollectItemModelList());
        holder.collectItemList.setAdapter(collectedAdapter);

        // The tag and the listener are set after all binding work, so binding never fires
        // onCheckedChanged, and the handler sees this row's current position.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener(this);
        return convertView;
    }

    private class ViewHolder {
        TextView shipmentID;
        TextView shipmentStatus;
        CheckBox checkBox;
        LinearListLayout rejectedItemList;
        LinearListLayout originalCollectItemList;
        LinearListLayout collectItemList;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The position comes from the tag set in getView. The model is updated before the listener
        // is called, so a later redraw keeps the new state. For example, ticking the third row
        // sets the flag on item 2 and then reports (2, true).
        int position = (int) buttonView.getTag();
        mReturnModelList.get(position).setChecked(isChecked);
        mOnReturnItemCheckListener.onReturnItemCheck((Integer) buttonView.getTag(), isChecked);
    }
}
