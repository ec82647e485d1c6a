/*
 * Backs a ListView of items to collect, one row per CollectItemModel, showing name, ordered
 * quantity and collected quantity. A null list counts as zero rows. Each row caches its child
 * views in a ViewHolder kept in the view's tag, so recycled rows skip the findViewById lookups.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.model.CollectItemModel;

import java.util.List;

public class CollectItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<CollectItemModel> mCollectItemModelList;
    private LayoutInflater mInflater;

    public CollectItemAdapter(Context context, List<CollectItemModel> mCollectItemModelList) {
        mContext = context;
        this.mCollectItemModelList = mCollectItemModelList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mCollectItemModelList == null)
            return 0;
        return mCollectItemModelList.size();
    }

    @Override
    public CollectItemModel getItem(int position) {
        // The position must be within getCount; there is no bounds check here.
        return mCollectItemModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change whenever the list order changes.
        return position;
    }

    /**
     * Inflates a row only when no recycled view is offered. Every bind sets all three fields, so a
     * recycled row never keeps text from its previous item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.cell_item_collect_item, parent, false);
            viewHolder.itemName = view.findViewById(R.id.item_name);
            viewHolder.itemQuantity = view.findViewById(R.id.item_quantity);
            viewHolder.collectedQuantity = view.findViewById(R.id.collected_quantity_edittext);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        CollectItemModel item = mCollectItemModelList.get(position);
        viewHolder.itemName.setText(item.getItemName());
        viewHolder.itemQuantity.setText(item.getItemQuantity());
        // The adapter only reads from the model: text typed into this field is replaced by the
        // model value whenever the row is bound again.
        viewHolder.collectedQuantity.setText(item.getCollectedQuantity());

        return view;
    }

    private class ViewHolder {
        TextView itemName;
        TextView itemQuantity;
        EditText collectedQuantity;
    }
}
