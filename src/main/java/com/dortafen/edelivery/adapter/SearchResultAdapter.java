/*
 * Shows a list of shipment ID strings, one per row, with a ViewHolder kept in the row tag so each
 * row is inflated only once. A null list is shown as empty. updateListView replaces the list and
 * makes the list view rebind its visible rows.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortafen.edelivery.R;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept as passed in. getCount, getItem and getView read this list directly.
     */
    private List<String> mSearResultList;


    public SearchResultAdapter(Context context, List<String> resultList) {
        this.mContext = context;
        this.mSearResultList = resultList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any search has
        // run.
        if (mSearResultList == null)
            return 0;
        return mSearResultList.size();
    }

    @Override
    public String getItem(int position) {
        return mSearResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new SearchResultAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.cell_item_search_result, parent, false);
            holder.shipmentID = convertView.findViewById(R.id.search_result_shipment_id);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultAdapter.ViewHolder) convertView.getTag();
        }

        // Each string is shown as it is, with no formatting or numbering.
        holder.shipmentID.setText(mSearResultList.get(position));
        return convertView;
    }

    private class ViewHolder {
        public TextView shipmentID;
    }

    /**
     * The new list is kept by reference and replaces the old one. notifyDataSetChanged makes the
     * view ask for the count again and rebind, and passing null clears the rows.
     */
    public void updateListView(List<String> newsearResultList) {
        this.mSearResultList = newsearResultList;
        notifyDataSetChanged();
    }
}
