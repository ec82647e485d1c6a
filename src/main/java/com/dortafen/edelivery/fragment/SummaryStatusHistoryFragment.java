/*
 * Shows one order's status history. The order comes from the KEY_SUMMARY_MODEL argument, and its
 * history rows are read from the local database by order ID. The row count sets the status bar's
 * progress, and the rows fill a LinearListLayout through StatusHistoryAdapter.
 */
package com.dortafen.edelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.adapter.StatusHistoryAdapter;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.StatusHistoryModel;
import com.dortafen.edelivery.model.SummaryModel;
import com.dortafen.edelivery.view.EDeliveryStatusBar;
import com.dortafen.edelivery.view.LinearListLayout;

import java.util.List;

public class SummaryStatusHistoryFragment extends BaseFragment {

    private SummaryModel mSummaryModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs arguments holding KEY_SUMMARY_MODEL. Without any arguments,
        // getArguments returns null and this line throws.
        mSummaryModel = getArguments().getParcelable("KEY_SUMMARY_MODEL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_summary_status_history, container, false);
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_status_history);
        hideToolBarRightButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EDeliveryStatusBar statusBar = view.findViewById(R.id.status_history_bar);
        LinearListLayout historyListLayout = view.findViewById(R.id.status_history_listlayout);

        List<StatusHistoryModel> historyList = DatabaseOperation.getDatabaseOperation().getStatusHistoryModelList(mSummaryModel.getOrderID());
        // Three history rows, for example, set the progress to 3. A null list leaves the bar at
        // its default progress but is still handed to the adapter.
        if (historyList != null) {
            statusBar.setCurrentProgress(historyList.size());
        }
        historyListLayout.setAdapter(new StatusHistoryAdapter(mContext, historyList));
    }
}
