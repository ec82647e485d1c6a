/*
 * Lets the user choose the app language from three rows and marks the current choice. When the
 * activity is ready, the value stored under "LANGUAGE_KEY" decides which row is highlighted and
 * ticked; if nothing is stored it defaults to "en". A click highlights the tapped row, hides the
 * other ticks and calls switchLanguage with the matching code. onActivityCreated recognizes
 * exactly the three codes that onClick passes to switchLanguage.
 */
package com.dortafen.edelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.PreferenceUtil;

public class LanguageFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mEnglishLayout;
    private LinearLayout mTCLayout;
    private LinearLayout mSCLayout;
    private ImageView mEnglishTick;
    private ImageView mTCTick;
    private ImageView mSCTick;

    public LanguageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_language);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEnglishLayout = view.findViewById(R.id.english_layout);
        mTCLayout = view.findViewById(R.id.traditional_chinese_layout);
        mSCLayout = view.findViewById(R.id.simplified_chinese_layout);
        mEnglishTick = view.findViewById(R.id.english_tick);
        mTCTick = view.findViewById(R.id.traditional_chinese_tick);
        mSCTick = view.findViewById(R.id.simplified_chinese_tick);
        mEnglishLayout.setOnClickListener(this);
        mTCLayout.setOnClickListener(this);
        mSCLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing value reads as "en". Any value other than the three codes falls to the default
        // case, so English is shown as selected either way.
        String currentLanguage = PreferenceUtil.getString(mContext, "LANGUAGE_KEY", "en");
        // Only the selected row is changed here; the other rows keep the background and tick
        // visibility that the layout gives them.
        switch (currentLanguage) {
            case "en":
                mEnglishLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorLanguageItemSelected));
                mEnglishTick.setVisibility(View.VISIBLE);
                break;
            case "zh_tc":
                mTCLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorLanguageItemSelected));
                mTCTick.setVisibility(View.VISIBLE);
                break;
            case "zh_sc":
                mSCLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorLanguageItemSelected));
                mSCTick.setVisibility(View.VISIBLE);
                break;
            default:
                mEnglishLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorLanguageItemSelected));
                mEnglishTick.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every branch sets all three ticks and all three backgrounds. The screen therefore ends
        // with exactly one row selected, whatever was selected before.
        switch (v.getId()) {
            case R.id.english_layout:
                mEnglishTick.setVisibility(View.VISIBLE);
                mTCTick.setVisibility(View.INVISIBLE);
                mSCTick.setVisibility(View.INVISIBLE);
                mEnglishLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorLanguageItemSelected));
                mTCLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorSettingItemBackground));
                mSCLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorSettingItemBackground));
                // switchLanguage is called after the row states are set, so the screen already
                // shows the new choice when the switch starts. The true flag is passed the same
                // way in every branch.
                EDeliveryUtils.switchLanguage(mActivity, "en", true);
                break;
            case R.id.traditional_chinese_layout:
                mTCTick.setVisibility(View.VISIBLE);
                mSCTick.setVisibility(View.INVISIBLE);
                mEnglishTick.setVisibility(View.INVISIBLE);
                mEnglishLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorSettingItemBackground));
                mTCLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorLanguageItemSelected));
                mSCLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorSettingItemBackground));
                EDeliveryUtils.switchLanguage(mActivity, "zh_tc", true);
                break;
            case R.id.simplified_chinese_layout:
                mSCTick.setVisibility(View.VISIBLE);
                mTCTick.setVisibility(View.INVISIBLE);
                mEnglishTick.setVisibility(View.INVISIBLE);
                mEnglishLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorSettingItemBackground));
                mTCLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorSettingItemBackground));
                mSCLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorLanguageItemSelected));
                EDeliveryUtils.switchLanguage(mActivity, "zh_sc", true);
                break;
        }
    }
}
