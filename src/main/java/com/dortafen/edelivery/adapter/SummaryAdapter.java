/*
 * Backs a summary list in which each row shows a shipment ID, the consignee company address and a
 * status name mapped from the row's status code. The row colors come from a separate summary
 * status. The adapter itself is the click listener for every row's detail button: getView stores
 * the row position in the button's tag, and onClick reads it back and passes it to the supplied
 * listener. updateListView swaps the backing list and asks the list view to redraw, so positions
 * reported after that refer to the new list.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.interfaces.OnDetailButtonClickListener;
import com.dortafen.edelivery.model.SummaryModel;

import java.util.List;
import java.util.Map;

public class SummaryAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<SummaryModel> mSummaryModelList;
    private LayoutInflater mInflater;
    private OnDetailButtonClickListener mOnDetailButtonClickListener;
    /**
     * Supplied by the caller and maps status codes to display strings; an unknown code gives null
     * text.
     */
    private Map<Integer, String> mStatusMap;

    private class ViewHolder {
        LinearLayout rootLayout;

        TextView shipmentID;
        TextView address;
        TextView status;
        ImageView detailButton;
    }

    public SummaryAdapter(Context context, List<SummaryModel> summaryModelList,
                          OnDetailButtonClickListener onDetailButtonClickListener, Map<Integer, String> statusMap) {
        this.mContext = context;
        this.mSummaryModelList = summaryModelList;
        this.mOnDetailButtonClickListener = onDetailButtonClickListener;
        this.mStatusMap = statusMap;

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.mSummaryModelList == null ? 0 : this.mSummaryModelList.size();
    }

    @Override
    public SummaryModel getItem(int position) {
        return this.mSummaryModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        // A holder is built only when no view can be reused; a recycled view brings the holder it
        // was tagged with.
        if (v == null) {
            holder = new ViewHolder();
            v = this.mInflater.inflate(R.layout.cell_item_summary, parent, false);
            holder.rootLayout = v.findViewById(R.id.root_layout);
            holder.shipmentID = v.findViewById(R.id.shipment_id);
            holder.address = v.findViewById(R.id.address);
            holder.status = v.findViewById(R.id.status);
            holder.detailButton = v.findViewById(R.id.summary_item_detail_button);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Get the dispatch data of given position
        SummaryModel model = this.mSummaryModelList.get(position);
        holder.shipmentID.setText(model.getShipmentID());
        holder.address.setText(model.getConsigneeCompanyAddress());
        // Status String
        holder.status.setText(mStatusMap.get(model.getStatus()));
        // Detail button setup
        holder.detailButton.setTag(position); // Set detail button tag to current position
        // The tag is rewritten on every bind because views are recycled; a reused button would
        // otherwise report the position of the row it was first built for.
        holder.detailButton.setOnClickListener(this);

        Resources resources = mContext.getResources();
        // Set background of each dispatch item based on status of delivery
        switch (model.getSummaryStatus()) {
            default:
                holder.rootLayout.setBackgroundColor(resources.getColor(R.color.colorPickUpItemBackground));
                holder.shipmentID.setTextColor(resources.getColor(android.R.color.black));
                holder.address.setTextColor(resources.getColor(android.R.color.black));
                holder.status.setTextColor(resources.getColor(android.R.color.black));
                holder.detailButton.setImageResource(R.drawable.check_detail_button);
                break;
            case 3:
                holder.rootLayout.setBackgroundColor(resources.getColor(R.color.colorDeliveryItemBackgroundYellow));
                holder.shipmentID.setTextColor(resources.getColor(android.R.color.black));
                holder.address.setTextColor(resources.getColor(android.R.color.black));
                holder.status.setTextColor(resources.getColor(android.R.color.black));
                holder.detailButton.setImageResource(R.drawable.check_detail_button);
                break;
            case 2:
                holder.rootLayout.setBackgroundColor(resources.getColor(R.color.colorDeliveryItemBackgroundRed));
                holder.shipmentID.setTextColor(resources.getColor(android.R.color.white));
                holder.address.setTextColor(resources.getColor(android.R.color.white));
                holder.status.setTextColor(resources.getColor(android.R.color.white));
                holder.detailButton.setImageResource(R.drawable.check_detail_button_white);
                break;
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the Integer tag set in getView, so it is the row's index in the
        // list at its last bind.
        if (v.getId() == R.id.summary_item_detail_button) {
            this.mOnDetailButtonClickListener.onDetailButtonClick((Integer) v.getTag());
        }
    }

    /**
     * Stores the given list reference and calls notifyDataSetChanged so the list view asks
     * getCount and getView again.
     */
    public void updateListView(List<SummaryModel> summaryModelList) {
        this.mSummaryModelList = summaryModelList;
        this.notifyDataSetChanged();
    }
}
