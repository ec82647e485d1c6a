/*
 * Shows the home screen's six menu buttons and opens the matching feature screen when one is
 * tapped. All six buttons share this fragment as their click listener, and onClick tells them
 * apart by view ID. Each tap creates a new fragment instance and passes it to the activity's
 * fragmentTransaction with the same fast enter-from-right animation.
 */
package com.dortafen.edelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.view.EDeliveryHomeButton;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private EDeliveryHomeButton mPickUpButton;
    private EDeliveryHomeButton mDispatchButton;
    private EDeliveryHomeButton mDeliveryButton;
    private EDeliveryHomeButton mTransferButton;
    private EDeliveryHomeButton mReturnButton;
    private EDeliveryHomeButton mSummaryButton;

    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_home_page);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides any open soft keyboard whenever this view is created, for example after a screen
        // that took text input.
        MyUtil.hideKeyboard(mActivity);
        mPickUpButton = view.findViewById(R.id.pick_up_button);
        mDispatchButton = view.findViewById(R.id.dispatch_button);
        mDeliveryButton = view.findViewById(R.id.delivery_button);
        mTransferButton = view.findViewById(R.id.transfer_button);
        mReturnButton = view.findViewById(R.id.return_button);
        mSummaryButton = view.findViewById(R.id.summary_button);

        // One listener serves all buttons, so a new button needs a matching case in onClick or its
        // taps are ignored.
        mPickUpButton.setOnClickListener(this);
        mDispatchButton.setOnClickListener(this);
        mDeliveryButton.setOnClickListener(this);
        mTransferButton.setOnClickListener(this);
        mReturnButton.setOnClickListener(this);
        mSummaryButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // A fresh fragment is built on every tap, so no screen state is carried between visits.
        // All six calls pass null and true unchanged.
        switch (view.getId()) {
            case R.id.pick_up_button:
                mActivity.fragmentTransaction(new PickUpFragment(), null, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
                break;
            case R.id.dispatch_button:
                mActivity.fragmentTransaction(new DispatchFragment(), null, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
                break;
            case R.id.delivery_button:
                // This is the only call that uses the overload with an extra string, "Delivery";
                // every other screen goes through the shorter form.
                mActivity.fragmentTransaction(new DeliveryFragment(), null, true, "Delivery", BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
                break;
            case R.id.transfer_button:
                mActivity.fragmentTransaction(new TransferFragment(), null, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
                break;
            case R.id.return_button:
                mActivity.fragmentTransaction(new ReturnFragment(), null, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
                break;
            case R.id.summary_button:
                mActivity.fragmentTransaction(new SummaryFragment(), null, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
                break;
        }
    }


}
