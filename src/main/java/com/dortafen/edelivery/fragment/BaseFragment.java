/*
 * Base for the app's fragments, which must be hosted by a BaseActivity: onAttach stores that host,
 * and toolbar, navigation and loading-dialog calls are forwarded to it. Once the view exists, the
 * abstract setToolBar hook runs so each subclass sets its own toolbar state; a subclass overriding
 * onViewCreated must call super for that to happen.
 */
package com.dortafen.edelivery.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.activity.BaseActivity.TransactionAnimation;

import static com.dortafen.edelivery.activity.BaseActivity.TransactionAnimation.DEFAULT;

public abstract class BaseFragment extends Fragment {

    public BaseActivity mActivity;
    public Context mContext;
    private Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate", getClass().toString());
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException if the host activity is not a BaseActivity, so every
        // fragment extending this class needs such a host.
        mActivity = ((BaseActivity) context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs before the rest of a subclass's own onViewCreated body, so in
        // ChangePasswordFragment the view fields are not yet looked up when setToolBar is called.
        setToolBar();
    }

    public abstract void setToolBar();

    public void setToolBarTitle(int titleId) {
        mActivity.setToolBarTitle(titleId);
    }

    public void setToolBarTitle(String title) {
        mActivity.setToolBarTitle(title);
    }

    public void hideToolBarRightButton() {
        mActivity.hideToolBarRightButton();
    }

    public void showToolBarRightButton() {
        mActivity.showToolBarRightButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lazily creates one Dialog with the generalDialog style and returns that same instance on
     * later calls; it needs mContext, so it must be called only after onAttach.
     */
    public Dialog getDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.generalDialog);
        }
        return mDialog;
    }

    public void fragmentTransaction(Fragment fragment, Bundle data, boolean addToBackStack) {
        // The shorter overloads fill in a null tag and the DEFAULT animation, and all of them end
        // in the five-argument version that delegates to the host activity.
        fragmentTransaction(fragment, data, addToBackStack, null, DEFAULT);
    }

    public void fragmentTransaction(Fragment fragment, Bundle data, boolean addToBackStack, String tag) {
        fragmentTransaction(fragment, data, addToBackStack, tag, DEFAULT);
    }

    public void fragmentTransaction(Fragment fragment, Bundle data, boolean addToBackStack, TransactionAnimation animType) {
        fragmentTransaction(fragment, data, addToBackStack, null, animType);
    }

    public void fragmentTransaction(Fragment fragment, Bundle data, boolean addToBackStack, String tag, TransactionAnimation animType) {
        mActivity.fragmentTransaction(fragment, data, addToBackStack, tag, animType);
    }

    /**
     * A no-op unless a subclass overrides it.
     */
    public void onToolBarRightButtonPress() {}

    public void showLoadingProgressDialog() {
        mActivity.showLoadingProgressDialog();
    }

    public void dismissLoadingProgressDialog() {
        mActivity.dismissLoadingProgressDialog();
    }

}
