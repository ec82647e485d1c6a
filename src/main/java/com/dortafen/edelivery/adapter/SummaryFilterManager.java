/*
 * Controls an overlay filter panel. It finds a top cover view, a main cover layout and seven
 * filter buttons under a root view, and registers itself as the click listener of all nine.
 * showFilter and dismissFilter switch both covers on or off and tell the listener. Tapping a
 * filter button marks only that button selected, maps it to a filter code, reports the code and
 * then dismisses the panel. Tapping either cover only dismisses.
 */
package com.dortafen.edelivery.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.view.EDeliveryFilterItemButton;

public class SummaryFilterManager implements View.OnClickListener{
    private View mTopPanelCover;
    private LinearLayout mMainCoverLayout;

    private EDeliveryFilterItemButton mAll;
    private EDeliveryFilterItemButton mDispatch;
    private EDeliveryFilterItemButton mCannotContactConsignee;
    private EDeliveryFilterItemButton mOnHold;
    private EDeliveryFilterItemButton mCancelled;
    private EDeliveryFilterItemButton mInstructNotToProceed;
    private EDeliveryFilterItemButton mDeliveryOrCollection;

    /**
     * Receives show, dismiss and selection events; it is called on every path without a null
     * check, so it must be non-null.
     */
    private OnSummaryFilterStateChangeListener mOnSummaryFilterStateChangeListener;

    /**
     * Code of the last chosen filter: 0 for all, 3 to 8 for the other six buttons. Codes 1 and 2
     * are never set here.
     */
    private int mCurrentSelected = 0;

    private Drawable mSelectedTickDrawable;

    public interface OnSummaryFilterStateChangeListener {
        void onSummaryFilterShow();
        void onSummaryFilterDismiss();
        void onSummaryFilterSelected(int selected);
    }

    /**
     * The root view must contain all nine IDs, because each found view is used at once to register
     * the click listener.
     */
    public SummaryFilterManager(View rootView, OnSummaryFilterStateChangeListener onSummaryFilterStateChangeListener)
    {
        this.mOnSummaryFilterStateChangeListener = onSummaryFilterStateChangeListener;

        // Initialize all views
        this.mTopPanelCover = rootView.findViewById(R.id.filter_top_panel_cover_view);
        this.mMainCoverLayout = rootView.findViewById(R.id.filter_main_cover_layout);
        this.mAll = rootView.findViewById(R.id.filter_all);
        this.mDispatch = rootView.findViewById(R.id.filter_dispatch);
        this.mCannotContactConsignee = rootView.findViewById(R.id.filter_can_not_contact_consignee);
        this.mOnHold = rootView.findViewById(R.id.filter_on_hold);
        this.mCancelled = rootView.findViewById(R.id.filter_cancelled);
        this.mInstructNotToProceed = rootView.findViewById(R.id.filter_instruct_not_to_proceed);
        this.mDeliveryOrCollection = rootView.findViewById(R.id.filter_delivery_collection);
        // Register onClickListener for all views
        this.mTopPanelCover.setOnClickListener(this);
        this.mMainCoverLayout.setOnClickListener(this);
        this.mAll.setOnClickListener(this);
        this.mDispatch.setOnClickListener(this);
        this.mCannotContactConsignee.setOnClickListener(this);
        this.mOnHold.setOnClickListener(this);
        this.mCancelled.setOnClickListener(this);
        this.mInstructNotToProceed.setOnClickListener(this);
        this.mDeliveryOrCollection.setOnClickListener(this);

        this.mSelectedTickDrawable = rootView.getContext().getResources().getDrawable(R.drawable.language_selected_icon);
    }

    public void showFilter() {
        this.mTopPanelCover.setVisibility(View.VISIBLE);
        this.mMainCoverLayout.setVisibility(View.VISIBLE);
        this.mOnSummaryFilterStateChangeListener.onSummaryFilterShow();
    }

    public void dismissFilter() {
        this.mTopPanelCover.setVisibility(View.GONE);
        this.mMainCoverLayout.setVisibility(View.GONE);
        this.mOnSummaryFilterStateChangeListener.onSummaryFilterDismiss();
    }

    @Override
    public void onClick(View v) {
        // Filter buttons are recognized by type. The selection is cleared first so that only the
        // tapped button ends up selected.
        if (v instanceof EDeliveryFilterItemButton) {
            // Display selected image
            resetFilterButtonStatus();
            v.setSelected(true);
            // Notify activity the clicked button
            switch (v.getId()) {
                case R.id.filter_all:
                    this.mCurrentSelected = 0;
                    break;
                case R.id.filter_dispatch:
                    this.mCurrentSelected = 3;
                    break;
                case R.id.filter_can_not_contact_consignee:
                    this.mCurrentSelected = 4;
                    break;
                case R.id.filter_on_hold:
                    this.mCurrentSelected = 5;
                    break;
                case R.id.filter_cancelled:
                    this.mCurrentSelected = 6;
                    break;
                case R.id.filter_instruct_not_to_proceed:
                    this.mCurrentSelected = 7;
                    break;
                case R.id.filter_delivery_collection:
                    this.mCurrentSelected = 8;
                    break;
            }
            // The selection is reported before dismissFilter runs, so the listener gets the
            // selected event and then the dismiss event.
            this.mOnSummaryFilterStateChangeListener.onSummaryFilterSelected(this.mCurrentSelected);
            // Dismiss the filter panel
            this.dismissFilter();
        } else {
            // Clicks on any view other than the two covers are ignored.
            switch (v.getId()) {
                // If user clicks background or top panel cover view, this filter should be dismissed
                case R.id.filter_top_panel_cover_view:
                case R.id.filter_main_cover_layout:
                    this.dismissFilter();
                    break;
            }
        }
    }

    /**
     * Clears all seven buttons so that after a tap exactly one is marked selected.
     */
    private void resetFilterButtonStatus() {
        this.mAll.setSelected(false);
        this.mDispatch.setSelected(false);
        this.mCannotContactConsignee.setSelected(false);
        this.mOnHold.setSelected(false);
        this.mCancelled.setSelected(false);
        this.mInstructNotToProceed.setSelected(false);
        this.mDeliveryOrCollection.setSelected(false);
    }
}
