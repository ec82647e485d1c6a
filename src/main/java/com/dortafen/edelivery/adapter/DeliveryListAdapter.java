/*
 * Backs the list of items in one delivery. Each row shows item name, reject count, quantity, a
 * serial-number button when the item has serial numbers, and a reject button when hasRejectButton
 * is true. Taps on either button pass the row position from the button's tag to
 * OnDeliveryListItemClickListener. The list must be non-null, because getCount calls size on it
 * directly.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.interfaces.OnDeliveryListItemClickListener;
import com.dortafen.edelivery.model.DeliveryListModel;

import java.util.List;

public class DeliveryListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<DeliveryListModel> mDeliveryListModelList;
    private LayoutInflater mInflater;
    private OnDeliveryListItemClickListener mOnDeliveryListItemClickListener;
    /**
     * Fixed at construction and shared by every row, so all rows either show or hide the reject
     * button.
     */
    private boolean hasRejectButton;

    public DeliveryListAdapter(Context context, List<DeliveryListModel> mDeliveryListModelList, OnDeliveryListItemClickListener OnDeliveryListItemClickListener, boolean hasRejectButton) {
        mContext = context;
        this.mDeliveryListModelList = mDeliveryListModelList;
        mOnDeliveryListItemClickListener = OnDeliveryListItemClickListener;
        this.hasRejectButton = hasRejectButton;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDeliveryListModelList.size();
    }

    @Override
    public DeliveryListModel getItem(int position) {
        return mDeliveryListModelList.get(position);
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
            view = mInflater.inflate(R.layout.cell_item_delivery_list, parent, false);
            viewHolder.itemName = view.findViewById(R.id.item_name);
            viewHolder.rejectItemNumber = view.findViewById(R.id.reject_item_number);
            viewHolder.itemQuantity = view.findViewById(R.id.item_quantity);
            viewHolder.checkSerialNumberButton = view.findViewById(R.id.check_serial_number);
            viewHolder.rejectButton = view.findViewById(R.id.reject_button);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        DeliveryListModel item = mDeliveryListModelList.get(position);
        viewHolder.itemName.setText(item.getItemName());
        // The reject quantity is compared as the string "0" and must be non-null; a value such as
        // "2" is formatted through the reject_item_number string.
        if(!item.getRejectQuantity().equals("0")){
            viewHolder.rejectItemNumber.setText(String.format(mContext.getString(R.string.reject_item_number), item.getRejectQuantity()));
        }else{
            // a recycled row may show another item's reject number
            viewHolder.rejectItemNumber.setText("");
        }
        viewHolder.itemQuantity.setText(item.getItemQuantity());
        // A null or empty serial list hides the button with INVISIBLE, so the row layout keeps its
        // space.
        if (item.getItemSerialNumberList() == null || item.getItemSerialNumberList().size() <= 0) {
            viewHolder.checkSerialNumberButton.setVisibility(View.INVISIBLE);
        }else{
            // a recycled row may have hidden the button
            viewHolder.checkSerialNumberButton.setVisibility(View.VISIBLE);
            viewHolder.checkSerialNumberButton.setTag(position);
            viewHolder.checkSerialNumberButton.setOnClickListener(this);
        }
        // The reject button gets the row position as its tag only when it is shown; otherwise it
        // is removed from the layout.
        if(hasRejectButton){
            viewHolder.rejectButton.setTag(position);
            viewHolder.rejectButton.setOnClickListener(this);
        }else{
            viewHolder.rejectButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Tells the two buttons apart by view id and reads the row position from the tag set in
        // getView.
        if (view.getId() == R.id.check_serial_number) {
            mOnDeliveryListItemClickListener.onSerialNumberButtonClick((Integer) view.getTag());
        } else if (view.getId() == R.id.reject_button){
            mOnDeliveryListItemClickListener.onRejectButtonClick((Integer)view.getTag());
        }
    }

    private class ViewHolder {
        TextView itemName;
        TextView rejectItemNumber;
        TextView itemQuantity;
        FrameLayout checkSerialNumberButton;
        Button rejectButton;
    }
}
