/*
 * Renders status-history records as rows, each showing a status name looked up from a code-to-name
 * map, the update time, a tag chosen by the record's kind, and a remark. The map is fetched once
 * in the constructor from the shared DatabaseOperation instance, so later changes there only show
 * up in a newly built adapter. Rows are inflated once and then reused through a view holder kept
 * in the view's tag. The row at position 0 is drawn bold and black, and every other row is drawn
 * normal and grey.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.StatusHistoryModel;

import java.util.List;
import java.util.Map;

public class StatusHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<StatusHistoryModel> mStatusHistoryModelList;
    private LayoutInflater mInflater;
    /**
     * Maps a status code to its display text; a code missing from the map gives null, which leaves
     * the name view empty.
     */
    private Map<Integer, String> mStatusMap;

    private class ViewHolder {
        TextView statusName;
        TextView statusUpdateTime;
        TextView statusTag;
        TextView statusRemark;
    }

    public StatusHistoryAdapter(Context context, List<StatusHistoryModel> statusHistoryModelList) {
        this.mContext = context;
        this.mStatusHistoryModelList = statusHistoryModelList;

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mStatusMap = DatabaseOperation.getDatabaseOperation().getStatusMap();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return this.mStatusHistoryModelList == null ? 0 : this.mStatusHistoryModelList.size();
    }

    @Override
    public StatusHistoryModel getItem(int position) {
        return this.mStatusHistoryModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        // Only a fresh view is inflated and searched; a recycled view already carries its holder
        // in the tag set below.
        if (v == null) {
            holder = new ViewHolder();
            v = this.mInflater.inflate(R.layout.cell_item_status_history, parent, false);
            holder.statusName = v.findViewById(R.id.status_name);
            holder.statusUpdateTime = v.findViewById(R.id.status_update_time);
            holder.statusTag = v.findViewById(R.id.status_tag);
            holder.statusRemark = v.findViewById(R.id.status_remark);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Get the status history data of certain position
        StatusHistoryModel model = this.mStatusHistoryModelList.get(position);
        holder.statusName.setText(this.mStatusMap.get(model.getToStatus()));
        holder.statusUpdateTime.setText(model.getDate());
        // Kind 1 gets the office tag; any other kind value, including 0, falls through to the
        // runner tag.
        if (model.getKind() == 1) {
            holder.statusTag.setText(R.string.status_history_office);
        } else {
            holder.statusTag.setText(R.string.status_history_runner);
        }
        holder.statusRemark.setText(model.getRemark());
        // Set the style of first row (current status)
        if (position == 0) {
            holder.statusName.setTypeface(null, Typeface.BOLD);
            holder.statusName.setTextColor(Color.BLACK);
        } else {
            holder.statusName.setTypeface(null, Typeface.NORMAL);
            holder.statusName.setTextColor(mContext.getResources().getColor(R.color.colorTextGrey));
        }
        return v;
    }
}
