/*
 * Backs the delivery list. Each row shows shipment id, address, and collection date and period,
 * and is coloured by delivery status. The adapter itself is the click listener for every row's
 * detail button: it reads the row position from the button's tag and passes it to
 * OnDetailButtonClickListener. updateListView swaps in a new list and redraws.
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
import com.dortafen.edelivery.model.DeliveryModel;
import com.dortafen.edelivery.model.OrderModel;

import java.util.List;

public class DeliveryAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<DeliveryModel> mDeliveryModelList;
    private LayoutInflater mInflater;
    /**
     * Receives the row position whenever a detail button is tapped.
     */
    private OnDetailButtonClickListener mOnDetailButtonClickListener;

    public DeliveryAdapter(Context context, List<DeliveryModel> mDeliveryModelList, OnDetailButtonClickListener OnDetailButtonClickListener) {
        mContext = context;
        this.mDeliveryModelList = mDeliveryModelList;
        mOnDetailButtonClickListener = OnDetailButtonClickListener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mDeliveryModelList == null)
            return 0;
        return mDeliveryModelList.size();
    }

    /**
     * Returns the DeliveryModel at that position, typed as its OrderModel supertype.
     */
    @Override
    public OrderModel getItem(int position) {
        return mDeliveryModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.cell_item_delivery, parent, false);
            viewHolder.rootLayout = view.findViewById(R.id.root_layout);
            viewHolder.shipmentID = view.findViewById(R.id.shipment_id);
            viewHolder.address = view.findViewById(R.id.address);
            viewHolder.presentTime = view.findViewById(R.id.present_time);
            viewHolder.detailButton = view.findViewById(R.id.delivery_item_detail_button);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        DeliveryModel item = mDeliveryModelList.get(position);
        viewHolder.shipmentID.setText(item.getShipmentID());
        viewHolder.address.setText(item.getConsigneeCompanyAddress());
        // Date and period go on two lines, as "<date>\n<period>".
        viewHolder.presentTime.setText(String.format("%s\n%s", item.getDeliveryCollectionDate(), item.getDeliveryCollectionPeriod()));
        // The position is stored on the button so onClick can tell which row was tapped; the tag
        // is rewritten on each bind because recycled buttons move between rows.
        viewHolder.detailButton.setTag(position);
        viewHolder.detailButton.setOnClickListener(this);
        Resources resources = mContext.getResources();
        // Status 2 gives a red row with white text and a white icon; 3 gives a yellow row with
        // black text. 0, 1 and any other value give the default background with black text. Every
        // branch sets the background, all three text colours and the icon, so a recycled row is
        // fully restyled.
        switch (item.getDeliveryStatus()) {
            case 2:
                viewHolder.rootLayout.setBackgroundColor(resources.getColor(R.color.colorDeliveryItemBackgroundRed));
                viewHolder.shipmentID.setTextColor(resources.getColor(android.R.color.white));
                viewHolder.address.setTextColor(resources.getColor(android.R.color.white));
                viewHolder.presentTime.setTextColor(resources.getColor(android.R.color.white));
                viewHolder.detailButton.setImageResource(R.drawable.check_detail_button_white);
                break;

            case 3:
                viewHolder.rootLayout.setBackgroundColor(resources.getColor(R.color.colorDeliveryItemBackgroundYellow));
                viewHolder.shipmentID.setTextColor(resources.getColor(android.R.color.black));
                viewHolder.address.setTextColor(resources.getColor(android.R.color.black));
                viewHolder.presentTime.setTextColor(resources.getColor(android.R.color.black));
                viewHolder.detailButton.setImageResource(R.drawable.check_detail_button);
                break;

            case 0:
            case 1:
            default:
                viewHolder.rootLayout.setBackgroundColor(resources.getColor(R.color.colorPickUpItemBackground));
                viewHolder.shipmentID.setTextColor(resources.getColor(android.R.color.black));
                viewHolder.address.setTextColor(resources.getColor(android.R.color.black));
                viewHolder.presentTime.setTextColor(resources.getColor(android.R.color.black));
                viewHolder.detailButton.setImageResource(R.drawable.check_detail_button);
                break;
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.delivery_item_detail_button) {
            // The cast relies on getView always putting an Integer position in this tag.
            mOnDetailButtonClickListener.onDetailButtonClick((Integer) view.getTag());
        }
    }

    /**
     * Keeps the given list reference and calls notifyDataSetChanged so the ListView asks again for
     * the count and the rows.
     */
    public void updateListView(List<DeliveryModel> mDeliveryModelList) {
        this.mDeliveryModelList = mDeliveryModelList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        LinearLayout rootLayout;
        TextView shipmentID;
        TextView address;
        TextView presentTime;
        ImageView detailButton;
    }
}
