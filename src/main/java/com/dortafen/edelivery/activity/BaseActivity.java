package com.dortafen.edelivery.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.PreferenceUtil;

/**
 * Base for screens with the custom toolbar. Subclasses must call setToolbar before any title,
 * right-button or navigation-type method, because those methods use the views it stores.
 */
public class BaseActivity extends AppCompatActivity {
    private NavigationButtonType mNavigationButtonType;
    private TextView mTitleText;
    private ImageView mTopRightButton;
    private Toolbar mToolbar;
    private AlertDialog progressDialog;  //loading progress dialog

    //type of button on the left on toolbar
    //TYPE_BACK - back button; TYPE_MENU - main display page(dash board)
    public enum NavigationButtonType {
        TYPE_MENU,
        TYPE_BACK
    }
    //fragment enter animation
    public enum TransactionAnimation {
        DEFAULT,
        ENTER_RIGHT,
        ENTER_RIGHT_FAST
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate",getClass().toString());

    }

    /**
     * Saves no instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Show toolbar: button * 1, title * 1, image button * 1
     *
     * @param toolbar
     * @param navigationButtonType  TYPE_MENU - show menu button; TYPE_BACK - show back button
     */
    public void setToolbar(Toolbar toolbar, NavigationButtonType navigationButtonType) {
        if(toolbar != null && navigationButtonType != null) {
            mToolbar = toolbar;
            mNavigationButtonType = navigationButtonType;
            //Setup toolbar as the Actionbar
            setSupportActionBar(mToolbar);
            //Hide the default title since we use our customized view
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            //Reduce the space between the back button and the toolbar itself
            mToolbar.setContentInsetStartWithNavigation(0);
        }
        //title
        mTitleText = mToolbar.findViewById(R.id.title_textview);
        //upper right image button
        mTopRightButton = mToolbar.findViewById(R.id.toolbar_right_button);
        //button type
        setNavigationButtonType(navigationButtonType);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
    /**
     * Sets the navigation icon and its accessibility description. It requires mToolbar to be set,
     * and a null type throws from the switch.
     */
    public void setNavigationButtonType(NavigationButtonType navigationButtonType) {
        mNavigationButtonType = navigationButtonType;
        // Set the select menu toolbar button image
        switch (mNavigationButtonType) {
            case TYPE_MENU:
                mToolbar.setNavigationIcon(R.drawable.menu_button);
                mToolbar.setNavigationContentDescription(R.string.menu);
                break;

            case TYPE_BACK:
                mToolbar.setNavigationIcon(R.drawable.back_button);
                mToolbar.setNavigationContentDescription(R.string.back);
                break;

            default:
                break;
        }
    }

    public boolean isMenuButton(){
        return mNavigationButtonType == NavigationButtonType.TYPE_MENU;
    }

    // title text
    public void setToolBarTitle(int stringResId){
        mTitleText.setText(stringResId);
    }
    public void setToolBarTitle(String title){
        mTitleText.setText(title);
    }

    // image button on upper right
    public void hideToolBarRightButton(){
        // INVISIBLE rather than GONE keeps the button's space, so the title does not shift when
        // the button is hidden.
        mTopRightButton.setClickable(false);
        mTopRightButton.setVisibility(View.INVISIBLE);

    }
    public void showToolBarRightButton(){
        mTopRightButton.setClickable(true);
        mTopRightButton.setVisibility(View.VISIBLE);

    }
    public ImageView getToolBarRightButton() {
        return mTopRightButton;
    }

    /*fragment transaction*/
    public void fragmentTransaction(Fragment fragment, Bundle bundle, boolean addToBackStack) {
        fragmentTransaction(fragment,bundle,addToBackStack,null,TransactionAnimation.DEFAULT);
    }
    public void fragmentTransaction(Fragment fragment, Bundle bundle, boolean addToBackStack, String tag) {
        fragmentTransaction(fragment,bundle,addToBackStack,tag,TransactionAnimation.DEFAULT);
    }
    public void fragmentTransaction(Fragment fragment, Bundle bundle, boolean addToBackStack, TransactionAnimation enterAnim) {
        fragmentTransaction(fragment,bundle,addToBackStack,null,enterAnim);
    }
    /**
     * Replaces whatever fragment is in content_layout. With addToBackStack the current fragment
     * can be returned to and the toolbar shows Back. Without it, the whole back stack is popped
     * first, so the new fragment becomes the root. DEFAULT leaves the transaction without custom
     * animations.
     */
    public void fragmentTransaction(Fragment fragment, Bundle bundle, boolean addToBackStack, String backStackName, TransactionAnimation enterAnim) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        //begin transaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //animation
        if(enterAnim == TransactionAnimation.ENTER_RIGHT) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right,      //enter fragment
                    R.anim.slide_out_left,      //exit fragment
                    R.anim.slide_in_left,       //pop enter fragment
                    R.anim.slide_out_right      //pop exit fragment
            );
        }else if(enterAnim == TransactionAnimation.ENTER_RIGHT_FAST) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right_fast, //enter fragment
                    R.anim.slide_out_left_fast, //exit fragment
                    R.anim.slide_in_left_fast,  //pop enter fragment
                    R.anim.slide_out_right_fast //pop exit fragment
            );
        }
        // pass arguments(data)
        if(bundle != null) {
            // Arguments are set only when a bundle is given; a null bundle leaves the fragment's
            // existing arguments in place.
            fragment.setArguments(bundle);
        }
        //addToBackStack
        if(addToBackStack){
            fragmentTransaction.addToBackStack(backStackName);
            //mark back on the toolbar
            setNavigationButtonType(NavigationButtonType.TYPE_BACK);
            //lock the drawer so it cannot be opened
            if(this instanceof HomeActivity) {
                ((HomeActivity) this).lockDrawerLayout();
            }
        }else{
            //Remove all the fragments in backstack
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // replace the fragment in the content container
        fragmentTransaction.replace(R.id.content_layout, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        //commit
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showLoadingProgressDialog(){
        // The dialog is built once and reused. It is not cancelable, so it stays up until
        // dismissLoadingProgressDialog is called.
        if(progressDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            View view = View.inflate(BaseActivity.this,R.layout.layout_progress_dialog,null);
            builder.setView(view);
            builder.setCancelable(false);
            progressDialog = builder.create();
        }
        progressDialog.show();
    }
    public void dismissLoadingProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog from outliving the activity's window,
        // which would log a leaked-window error.
        dismissLoadingProgressDialog();
        super.onDestroy();
    }
    public Fragment getDisplayingFragment(){
        return getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /**
     * Reconciles the language saved under LANGUAGE_KEY ("en", "zh_sc" or "zh_tc") with the current
     * locale. switchLanguage is called only when the saved choice differs from the locale's
     * family. An empty or unknown saved value never triggers a switch. For example, locale zh_TW
     * with saved "zh_sc" switches to "zh_sc", while saved "zh_tc" changes nothing.
     */
    public void changeLanguageBySetting(boolean needToRefreshUI) {
        String lastLanguage = PreferenceUtil.getString(BaseActivity.this, "LANGUAGE_KEY", "");
        String currentLanguage;
        //get the current language of the APP
        if(Build.VERSION.SDK_INT >= 24) {
            currentLanguage = this.getResources().getConfiguration().getLocales().get(0).toString();
        }else{
            currentLanguage = this.getResources().getConfiguration().locale.toString();
        }

        // if the system language is a complex character
        if (currentLanguage.startsWith("zh_HK")
                || currentLanguage.startsWith("zh_TW")
                || currentLanguage.startsWith("zh_MO")
                || currentLanguage.startsWith("zh_SG")
                || currentLanguage.startsWith("zh_Hant")) {
            if (!lastLanguage.equals("zh_tc")) {
                if (lastLanguage.equals("zh_sc")) {
                    // Switch to simplified Chinese
                    EDeliveryUtils.switchLanguage(this, "zh_sc", needToRefreshUI);
                }else if(lastLanguage.equals("en")){
                    EDeliveryUtils.switchLanguage(this, "en", needToRefreshUI);
                }
            }
        } //if the system language is a simplified character
        else if(currentLanguage.startsWith("zh_CN") || currentLanguage.startsWith("zh_Hans")){
            if (!lastLanguage.equals("zh_sc")) {
                if (lastLanguage.equals("zh_tc")) {
                    // Switch to traditional Chinese
                    EDeliveryUtils.switchLanguage(this, "zh_tc", needToRefreshUI);
                }else if(lastLanguage.equals("en")){
                    EDeliveryUtils.switchLanguage(this, "en", needToRefreshUI);
                }
            }
        }else if(!lastLanguage.equals("en")){
            if (lastLanguage.equals("zh_tc")) {
                // Switch to traditional Chinese
                EDeliveryUtils.switchLanguage(this, "zh_tc", needToRefreshUI);
            } else if(lastLanguage.equals("zh_sc")){
                // Switch to simplified Chinese
                EDeliveryUtils.switchLanguage(this, "zh_sc", needToRefreshUI);
            }
        }
    }
}
