/*
 * Lists order summaries from the local database, filtered by a status chosen in a filter panel and
 * by a search keyword. Both criteria live in fields. Any change to them, a return to the screen or
 * an ACTION_UPDATE_ORDER_RECORD broadcast reruns refreshList, which re-queries and hands the new
 * list to the adapter. The scan button opens a barcode scanner, asking for camera permission
 * first, and the scanned shipment ID becomes the search keyword. A row's detail button opens
 * SummaryDetailFragment with that row's model.
 */
package com.dortafen.edelivery.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.adapter.SummaryAdapter;
import com.dortafen.edelivery.adapter.SummaryFilterManager;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnDetailButtonClickListener;
import com.dortafen.edelivery.model.SummaryModel;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PermissionUtils;
import com.dortafen.edelivery.view.EDeliveryButton;
import com.dortafen.edelivery.view.EDeliveryFilterButton;
import com.dortafen.edelivery.view.EDeliverySearchView;
import com.google.zxing.activity.ScanOrderActivity;

import java.util.List;

public class SummaryFragment extends BaseFragment implements View.OnClickListener, OnDetailButtonClickListener,
        EDeliverySearchView.OnSearchButtonClickListener, SummaryFilterManager.OnSummaryFilterStateChangeListener {

    private View mRootView;
    private EDeliveryFilterButton mFilterButton;
    private EDeliverySearchView mSearchView;
    private EDeliveryButton mScanOrderButton;
    private ListView mSummaryListView;
    private SummaryAdapter mSummaryAdapter;
    private SummaryFilterManager mSummaryFilterManager;
    /**
     * Replaced on each refresh. The detail button reads rows from it by position, so it must be
     * the list the adapter is showing.
     */
    private List<SummaryModel> mSummaryModelList;
    /**
     * The status filter value passed to the query; onSummaryFilterSelected replaces it.
     */
    private int mCurrentStatus = 0;
    private String mKeyword = "";

    private final IntentFilter mIntentFilter = new IntentFilter(HomeActivity.ACTION_UPDATE_ORDER_RECORD);
    /**
     * Registered only while the fragment is resumed, so broadcasts sent while it is paused are
     * missed. onResume refreshes anyway to catch up.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again if the view is recreated, but onViewCreated
        // still looks up the widgets again and builds a new adapter each time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_summary, container, false);
        }
        return mRootView;
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_summary);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFilterButton = view.findViewById(R.id.summary_filter_button);
        mSearchView = view.findViewById(R.id.search_view);
        mScanOrderButton = view.findViewById(R.id.scan_order_button);
        mSummaryListView = view.findViewById(R.id.summary_listview);

        mFilterButton.setOnClickListener(this);
        mScanOrderButton.setOnClickListener(this);
        mSearchView.setOnSearchButtonClickListener(this);
        mSummaryFilterManager = new SummaryFilterManager(view, this);

        // Built with the current list, which is null before the first refresh; onResume fills it.
        mSummaryAdapter = new SummaryAdapter(mContext, mSummaryModelList, this, DatabaseOperation.getDatabaseOperation().getStatusMap());
        mSummaryListView.setAdapter(mSummaryAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.getToolBarRightButton().performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not exported, so only broadcasts from this app reach the receiver. It is paired with the
        // unregister call in onPause.
        ActivityCompat.registerReceiver(mActivity, mReceiver, mIntentFilter, ActivityCompat.RECEIVER_NOT_EXPORTED);
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(mReceiver);
    }

    private void refreshList() {
        // Uses the current filter and keyword together, so a search keeps the chosen status and a
        // filter change keeps the keyword.
        mSummaryModelList = DatabaseOperation.getDatabaseOperation().getSummaryModelList(mCurrentStatus, mKeyword);
        mSummaryAdapter.updateListView(mSummaryModelList);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.summary_filter_button) {
            mSummaryFilterManager.showFilter();
        } else if (id == R.id.scan_order_button) {
            if (PermissionUtils.checkPermission(mContext, Manifest.permission.CAMERA)) {
                // Request code 103 serves both the scan result and the camera permission request;
                // onActivityResult and onRequestPermissionsResult both match on it.
                startActivityForResult(new Intent(mActivity, ScanOrderActivity.class), 103);
            } else {
                PermissionUtils.requestPermission(this, 103, new String[]{Manifest.permission.CAMERA});
            }
        }
    }

    @Override
    public void onSearchButtonClick(String searchText) {
        mKeyword = searchText;
        refreshList();
        if (mSummaryModelList == null) {
            MyUtil.showToast(R.string.toast_search_no_result, mContext);
        }
    }

    @Override
    public void onSummaryFilterShow() {
        mFilterButton.showOpenStatus();
    }

    @Override
    public void onSummaryFilterDismiss() {
        mFilterButton.showCloseStatus();
    }

    @Override
    public void onSummaryFilterSelected(int selected) {
        mCurrentStatus = selected;
        refreshList();
    }

    @Override
    public void onDetailButtonClick(int position) {
        Bundle bundle = new Bundle();
        // Passed under KEY_SUMMARY_MODEL, the same key SummaryStatusHistoryFragment reads its
        // model from.
        bundle.putParcelable("KEY_SUMMARY_MODEL", mSummaryModelList.get(position));
        fragmentTransaction(new SummaryDetailFragment(), bundle, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // The scanner returns the code in a bundle extra named result, under the key result.
            // The search field is cleared and the scanned ID replaces the keyword.
            String shipmentID = data.getBundleExtra("result").getString("result");
            mSearchView.clearSearchText();
            onSearchButtonClick(shipmentID);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once camera permission is granted the scanner opens straight away; a denial does
        // nothing.
        if (requestCode == 103 && PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(mActivity, ScanOrderActivity.class), 103);
        }
    }
}
