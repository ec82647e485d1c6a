/*
 * Shows the settings screen with rows for user profile, language and software version, plus the
 * app's version name. The profile and language rows open their fragments on the back stack. The
 * version row shows a toast with the count of pending auto-submit records from DatabaseOperation.
 * The toolbar right button is hidden in setToolBar and shown again in onDestroy, so it stays
 * hidden only while this fragment exists.
 */
package com.dortafen.edelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.utils.MyUtil;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mUserProfile;
    private LinearLayout mLanguage;
    private LinearLayout mSoftwareVersion;
    private TextView mVersionTextView;

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void setToolBar() {

        setToolBarTitle(R.string.title_setting);
        hideToolBarRightButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUserProfile = view.findViewById(R.id.user_profile);
        mLanguage = view.findViewById(R.id.language);
        mSoftwareVersion = view.findViewById(R.id.software_version);
        mVersionTextView = view.findViewById(R.id.version_textview);
        // The version string resource is a format pattern filled with the app's version name.
        mVersionTextView.setText(String.format(getString(R.string.version), MyUtil.getVersionName(mContext)));
        mUserProfile.setOnClickListener(this);
        mLanguage.setOnClickListener(this);
        mSoftwareVersion.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        showToolBarRightButton();

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.user_profile) {

            // Both navigation rows push their fragment with no arguments onto the back stack.
            fragmentTransaction(new UserProfileFragment(), null, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);

        } else if (id == R.id.language) {

            fragmentTransaction(new LanguageFragment(), null, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);

        } else if (id == R.id.software_version) {

            // The pending count is read from the database on every tap, so the number is current
            // at the moment of the tap.
            MyUtil.showToast("Pending Count:" + DatabaseOperation.getDatabaseOperation().getAutoSubmitModelCount(), mContext);

        }

    }

}
