/*
 * Lets the user search return records, tick some or all of them, and pass the ticked ones to a
 * confirmation screen. A search loads a list from DatabaseOperation into mReturnModelList and the
 * adapter. Item ticks arrive through onReturnItemCheck, and the select-all box flips every item at
 * once. Both paths keep three things in step: each model's checked flag, mSelectedReturnModelList,
 * and the select-all box together with the Next button's enabled state. Next only proceeds when
 * every selected item shares one shipper ID.
 */
package com.dortafen.edelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.adapter.ReturnAdapter;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnReturnItemCheckListener;
import com.dortafen.edelivery.model.ReturnModel;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.view.EDeliverySearchView;

import java.util.ArrayList;
import java.util.List;

public class ReturnFragment extends BaseFragment implements View.OnClickListener, OnReturnItemCheckListener, EDeliverySearchView.OnSearchButtonClickListener {

    /**
     * Bundle key under which the selected list is handed to ReturnConfirmFragment.
     */
    public static final String KEY_RETURN_MODEL_LIST = "KEY_RETURN_MODEL_LIST";

    private View mRootView;

    private CheckBox mSelectAllCheckBox;
    private ListView mReturnListView;
    private Button mNextButton;
    private EDeliverySearchView mSearchView;

    private ReturnAdapter mReturnAdapter;

    private List<ReturnModel> mReturnModelList;
    /**
     * Declared as ArrayList, the type that putParcelableArrayList accepts in onClick.
     */
    private ArrayList<ReturnModel> mSelectedReturnModelList;

    public ReturnFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and returned again when the view is recreated, such as on
        // return from the back stack, so the list and its ticks are not rebuilt from the layout.
        if (mRootView == null) {

            mRootView = inflater.inflate(R.layout.fragment_return, container, false);

        }

        return mRootView;
    }

    @Override
    public void setToolBar() {

        setToolBarTitle(R.string.title_return);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchView = view.findViewById(R.id.search_view);
        mSearchView.setOnSearchButtonClickListener(this);
        mSelectAllCheckBox = view.findViewById(R.id.select_all_checkbox);
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With nothing loaded the box is forced back to unchecked, so it never shows
                // checked with no items behind it.
                if (mReturnModelList != null && mReturnModelList.size() > 0) {
                    for (ReturnModel model : mReturnModelList) {
                        model.setChecked(mSelectAllCheckBox.isChecked());
                    }

                    // keep the selection in step with the checked items
                    if (mSelectedReturnModelList == null) {
                        mSelectedReturnModelList = new ArrayList<>();
                    }
                    // The selection is rebuilt rather than edited. It becomes the whole list when
                    // the box is checked and stays empty when it is unchecked.
                    mSelectedReturnModelList.clear();
                    if (mSelectAllCheckBox.isChecked()) {
                        mSelectedReturnModelList.addAll(mReturnModelList);
                    }

                    // Next follows the box: it is enabled after selecting all and disabled after
                    // clearing.
                    mNextButton.setEnabled(mSelectAllCheckBox.isChecked());

                    // The adapter redraws so each row shows its new checked flag.
                    mReturnAdapter.notifyDataSetChanged();

                }else {
                    ((CheckBox) view).setChecked(false);
                }
            }
        });
        mReturnListView = view.findViewById(R.id.return_listview);
        mNextButton = view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start clicks the activity's toolbar right button in code, so whatever that button
        // is wired to runs without a tap.
        mActivity.getToolBarRightButton().performClick();

    }

    @Override
    public void onReturnItemCheck(int position, boolean isChecked) {

        if (mSelectedReturnModelList == null) {
            mSelectedReturnModelList = new ArrayList<>();
        }

        // The selection is rebuilt by scanning the whole list, so it follows list order rather
        // than tap order. Example: with 3 items and 2 checked, the select-all box ends unchecked
        // and Next is enabled. Checking the third makes 3 == 3 and ticks the box.
        mSelectedReturnModelList.clear();

        ReturnModel returnModel = mReturnModelList.get(position);
        returnModel.setChecked(isChecked);

        for(ReturnModel model : mReturnModelList) {

            if (model.isChecked()) {
                mSelectedReturnModelList.add(model);
            }

        }

        mSelectAllCheckBox.setChecked(mSelectedReturnModelList.size() == mReturnModelList.size());

        mNextButton.setEnabled(mSelectedReturnModelList.size() > 0);

    }

    @Override
    public void onSearchButtonClick(String searchText) {

        // Empty search text leaves the current list and selection untouched.
        if (MyUtil.isNotEmpty(searchText)) {

            mReturnModelList = DatabaseOperation.getDatabaseOperation().getReturnModelList(searchText);

            // a new search starts a new selection
            if (mSelectedReturnModelList != null) {
                mSelectedReturnModelList.clear();
            }
            mSelectAllCheckBox.setChecked(false);
            mNextButton.setEnabled(false);

            // The adapter is created and attached once. Later searches reuse it and pass the new
            // list through updateListView.
            if (mReturnAdapter == null) {
                mReturnAdapter = new ReturnAdapter(mContext, mReturnModelList, this);
                mReturnListView.setAdapter(mReturnAdapter);
            }

            // A null result hides Next and shows a no-result toast.
            if (mReturnModelList != null) {

                mNextButton.setVisibility(View.VISIBLE);

            }else {

                mNextButton.setVisibility(View.GONE);

                MyUtil.showToast(R.string.toast_search_no_result, mContext);
            }

            mReturnAdapter.updateListView(mReturnModelList);
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.next_button) {

            // Each selected item's shipper ID is compared with the first one's. A single mismatch,
            // e.g. IDs 5, 5, 7, shows a toast and stops before navigating.
            for(ReturnModel returnModel : mSelectedReturnModelList) {
                if (returnModel.getShipperID() != mSelectedReturnModelList.get(0).getShipperID()) {
                    MyUtil.showToast(R.string.toast_select_same_shipper, mContext);
                    return;
                }
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(KEY_RETURN_MODEL_LIST, mSelectedReturnModelList);
            // The confirmation screen is pushed onto the back stack with the fast right-entry
            // animation.
            fragmentTransaction(new ReturnConfirmFragment(), bundle, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
        }

    }
}
