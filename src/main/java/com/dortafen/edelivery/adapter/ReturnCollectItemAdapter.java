/*
 * Binds item names and quantities into a shared two-field row, for one of three item lists chosen
 * by type at construction. REJECTED reads DeliveryListModel entries and shows the rejected
 * quantity. ORIGINAL_COLLECT and COLLECTED both read CollectItemModel entries, showing the item
 * quantity or the collected quantity. The lists are supplied through setters, not through the
 * constructor. The setter that matches the type must be called before the adapter is attached,
 * because getCount and getView read that list without a null check.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.model.CollectItemModel;
import com.dortafen.edelivery.model.DeliveryListModel;

import java.util.List;

public class ReturnCollectItemAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read only when the type is REJECTED.
     */
    private List<DeliveryListModel> mDeliveryListModelList;
    /**
     * Read for ORIGINAL_COLLECT and COLLECTED. The same list can feed both, since each type shows
     * a different quantity field.
     */
    private List<CollectItemModel> mCollectItemModelList;
    private LayoutInflater mInflater;

    public void setDeliveryListModelList(List<DeliveryListModel> deliveryListModelList) {
        this.mDeliveryListModelList = deliveryListModelList;
    }

    public void setCollectItemModelList(List<CollectItemModel> collectItemModelList) {
        this.mCollectItemModelList = collectItemModelList;
    }

    /**
     * Chooses both which list is read and which quantity field is shown. It is fixed for the life
     * of the adapter.
     */
    public enum ReturnItemListType {
        REJECTED,
        ORIGINAL_COLLECT,
        COLLECTED
    }

    private ReturnItemListType mReturnItemListType;

    public ReturnCollectItemAdapter(Context context, ReturnItemListType type) {
        this.mContext = context;
        this.mReturnItemListType = type;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // REJECTED counts the delivery list, and both other types count the collect list. A list
        // left unset for the chosen type throws here.
        if (mReturnItemListType == ReturnItemListType.REJECTED) {
            return mDeliveryListModelList.size();
        }
        return mCollectItemModelList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mReturnItemListType == ReturnItemListType.REJECTED) {
            return mDeliveryListModelList.get(position);
        }
        return mCollectItemModelList.get(position);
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
            convertView = mInflater.inflate(R.layout.cell_item_return_collect_item, parent, false);
            holder.itemName = convertView.findViewById(R.id.item_name);
            holder.itemQuantity = convertView.findViewById(R.id.item_quantity);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All three branches write into the same two views, so a recycled row is fully overwritten
        // whatever type this adapter has.
        switch (mReturnItemListType) {
            case REJECTED: {
                DeliveryListModel model = mDeliveryListModelList.get(position);
                holder.itemName.setText(model.getItemName());
                holder.itemQuantity.setText(model.getRejectQuantity());
                break;
            }
            case ORIGINAL_COLLECT: {
                CollectItemModel model = mCollectItemModelList.get(position);
                holder.itemName.setText(model.getItemName());
                holder.itemQuantity.setText(model.getItemQuantity());
                break;
            }
            // Same source list as ORIGINAL_COLLECT, but it shows the quantity actually collected
            // instead of the original one.
            case COLLECTED:{
                CollectItemModel model = mCollectItemModelList.get(position);
                holder.itemName.setText(model.getItemName());
                holder.itemQuantity.setText(model.getCollectedQuantity());
                break;
            }
        }


        return convertView;
    }

    private class ViewHolder {
        public TextView itemName;
        public TextView itemQuantity;
    }

}
