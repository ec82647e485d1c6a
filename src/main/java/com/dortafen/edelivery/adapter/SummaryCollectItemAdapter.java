/*
 * Shows collect items as rows of item name, item quantity and collected quantity, reusing inflated
 * rows through a view holder kept in the view tag.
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

import java.util.List;

public class SummaryCollectItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<CollectItemModel> mCollectItemModelList;
    private LayoutInflater mInflater;

    private class ViewHolder {
        TextView itemName;
        TextView itemQuantity;
        TextView collectedQuantity;
    }

    public SummaryCollectItemAdapter(Context context, List<CollectItemModel> collectItemModelList) {
        this.mContext = context;
        this.mCollectItemModelList = collectItemModelList;

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null, since size() is called on it
        // directly.
        return this.mCollectItemModelList.size();
    }

    @Override
    public CollectItemModel getItem(int position) {
        return this.mCollectItemModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        // Inflation and view lookups happen only for a new view; a recycled view gives back its
        // stored holder.
        if (v == null) {
            holder = new ViewHolder();
            v = this.mInflater.inflate(R.layout.cell_item_summary_collect_item, parent, false);
            holder.itemName = v.findViewById(R.id.item_name);
            holder.itemQuantity = v.findViewById(R.id.item_quantity);
            holder.collectedQuantity = v.findViewById(R.id.collected_quantity);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Get the collect item info of given position
        CollectItemModel model = this.mCollectItemModelList.get(position);
        // All three fields are overwritten on every bind, so a recycled row shows only the current
        // item's values.
        holder.itemName.setText(model.getItemName());
        holder.itemQuantity.setText(model.getItemQuantity());
        holder.collectedQuantity.setText(model.getCollectedQuantity());
        return v;
    }
}
