/*
 * Shows the courier's deliveries from the local database in a list, with a search box, a barcode
 * scan button and two three-state sorters (by address and by collection date). Tapping a row or
 * scanning an order opens DeliveryConfirmFragment. The detail button opens a dialog that can lead
 * to a status picker, whose choice is queued as an encrypted request and saved locally on a worker
 * thread. All paths share mDeliveryModelList and mSelectedPosition, so the detail dialog must run
 * before a dial or status change. A broadcast, or an OK result from the confirm screen, reloads
 * the list and resets both sorters.
 */
package com.dortafen.edelivery.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.adapter.DeliveryAdapter;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnDetailButtonClickListener;
import com.dortafen.edelivery.model.DeliveryModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PermissionUtils;
import com.dortafen.edelivery.utils.Setting;
import com.dortafen.edelivery.view.EDeliveryButton;
import com.dortafen.edelivery.view.EDeliverySearchView;
import com.google.zxing.activity.ScanOrderActivity;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DeliveryFragment extends BaseFragment
        implements View.OnClickListener, OnDetailButtonClickListener, AdapterView.OnItemClickListener,
        VolleyModule.VolleyCallback, EDeliverySearchView.OnSearchButtonClickListener {

    /**
     * Key under which a parcelled DeliveryModel is handed to DeliveryConfirmFragment, both from a
     * row tap and from a scan result.
     */
    public static final String KEY_DELIVERY_MODEL = "KEY_DELIVERY_MODEL";
    /**
     * Sorter states, stored as the view tag of each sorter button; each click moves a sorter from
     * DISABLE to ASC to DESC and back to DISABLE.
     */
    public static final int SORTING_DISABLE = 0;
    public static final int SORTING_ASC = 1;
    public static final int SORTING_DESC = 2;
    private View mRootView;
    private EDeliverySearchView mSearchView;
    private EDeliveryButton mScanOrderButton;
    private LinearLayout mAddressSorterButton, mDeliveryDateSorterButton;
    private ImageView mAddressSorterIcon, mDeliveryDateSorterIcon;
    private ListView mDeliveryListView;
    private DeliveryAdapter mDeliveryAdapter;
    private List<DeliveryModel> mDeliveryModelList;
    /**
     * mSelectedPosition indexes mDeliveryModelList; it is written by showDeliveryDetailDialog and
     * read by the dial click and by changeOrderStatus. mStatusChangeTo starts at 5 and keeps the
     * last choice, because the status dialog never resets it.
     */
    private int mSelectedPosition, mStatusChangeTo = 5;
    /**
     * Maps a status code to its display label; loaded once in onActivityCreated and used for the
     * detail status text and the three checkbox labels.
     */
    private Map<Integer, String> mStatusMap;
    /**
     * Remark typed in the status dialog; written on the UI thread and read by changeOrderStatus on
     * the worker thread.
     */
    private String mStatusRemark;

    /**
     * Filter and receiver are built once here, registered in onResume and unregistered in onPause,
     * so broadcasts are only handled while the fragment is in the foreground.
     */
    private IntentFilter mIntentFilter;
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntentFilter = new IntentFilter("com.dortafen.e_delivery.UPDATE_ORDER_RECORD");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clears the search box before reloading, because resetListData queries with the
                // current search text. The sorter icons and tags are then reset, since the
                // reloaded list is in database order.
                if(intent.getAction().equals("com.dortafen.e_delivery.UPDATE_ORDER_RECORD")) {
                    mSearchView.clearSearchText();
                    resetListData(true);
                    mAddressSorterIcon.setImageResource(R.drawable.sorter_icon);
                    mAddressSorterButton.setTag(SORTING_DISABLE);
                    mDeliveryDateSorterIcon.setImageResource(R.drawable.sorter_icon);
                    mDeliveryDateSorterButton.setTag(SORTING_DISABLE);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps one inflated view across onCreateView calls, so coming back from a pushed fragment
        // reuses the same views, list and sort state instead of inflating anew.
        if (mRootView == null)
            mRootView = inflater.inflate(R.layout.fragment_delivery, container, false);
        return mRootView;
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_delivery);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchView = view.findViewById(R.id.search_view);
        mScanOrderButton = view.findViewById(R.id.scan_order_button);
        mSearchView.setOnSearchButtonClickListener(this);
        mScanOrderButton.setOnClickListener(this);
        mAddressSorterButton = view.findViewById(R.id.address_sorter_button);
        mDeliveryDateSorterButton = view.findViewById(R.id.delivery_date_sorter_button);
        mAddressSorterButton.setOnClickListener(this);
        mDeliveryDateSorterButton.setOnClickListener(this);
        mAddressSorterIcon = view.findViewById(R.id.address_sorter_icon);
        mDeliveryDateSorterIcon = view.findViewById(R.id.delivery_date_sorter_icon);
        mDeliveryListView = view.findViewById(R.id.delivery_listview);
        mDeliveryListView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets up the list, adapter and sorter tags only on first creation; when the view is
        // reused, the current list and sort state are kept. The tags must be set here because
        // onClick casts them to int, and unboxing a null tag would throw.
        if (mDeliveryModelList == null) {
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            mStatusMap = databaseOperation.getStatusMap();
            // An empty filter string is passed to load the unfiltered list.
            mDeliveryModelList = databaseOperation.getDeliveryModelList("");
            mDeliveryAdapter = new DeliveryAdapter(mContext, mDeliveryModelList, this);
            mDeliveryListView.setAdapter(mDeliveryAdapter);
            mAddressSorterButton.setTag(SORTING_DISABLE);
            mDeliveryDateSorterButton.setTag(SORTING_DISABLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Simulates a tap on the activity's toolbar right button every time the fragment starts;
        // the effect depends on what the activity attached to that button.
        mActivity.getToolBarRightButton().performClick();
    }

    @Override
    public void onResume() {
        super.onResume();

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ActivityCompat.registerReceiver(mActivity, mReceiver, mIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        // With camera permission the scanner opens for a result under request code 103, which
        // onActivityResult handles; without it, permission is requested under the same code.
        if (v.getId() == R.id.scan_order_button) {
            if(PermissionUtils.checkPermission(mContext, Manifest.permission.CAMERA)) {
                startActivityForResult(new Intent(mActivity, ScanOrderActivity.class), 103);
            }else{
                PermissionUtils.requestPermission(this, 103, new String[]{Manifest.permission.CAMERA});
            }
        } else if (v.getId() == R.id.address_sorter_button) {
            // Does nothing on a null or empty list, leaving both sorter states unchanged.
            if (mDeliveryModelList == null || mDeliveryModelList.size() == 0)
                return;
            // Turning on one sorter resets the other, so at most one column ever shows an arrow.
            mDeliveryDateSorterIcon.setImageResource(R.drawable.sorter_icon);
            mDeliveryDateSorterButton.setTag(SORTING_DISABLE);
            int status = (int) mAddressSorterButton.getTag();
            if (status == SORTING_DISABLE) {
                mAddressSorterIcon.setImageResource(R.drawable.sorter_arrow_up_icon);
                mAddressSorterButton.setTag(SORTING_ASC);
                // Reloads the list in database order, filtered by the current search, without
                // refreshing the adapter, because the sorted list is pushed right after. This
                // makes ascending order always start from fresh data.
                resetListData(false);
                Collections.sort(mDeliveryModelList, new Comparator<DeliveryModel>() {
                    @Override
                    public int compare(DeliveryModel m1, DeliveryModel m2) {
                        // String.compareTo is case-sensitive and compares UTF-16 code units, so
                        // "Zeta Road" sorts before "alpha Road": uppercase letters have lower
                        // codes.
                        return m1.getConsigneeCompanyAddress().compareTo(m2.getConsigneeCompanyAddress());
                    }
                });
                mDeliveryAdapter.updateListView(mDeliveryModelList);
            } else if (status == SORTING_ASC) {
                mAddressSorterIcon.setImageResource(R.drawable.sorter_arrow_down_icon);
                mAddressSorterButton.setTag(SORTING_DESC);
                // Descending re-sorts the already ascending list in place with a negated
                // comparison, without reloading.
                Collections.sort(mDeliveryModelList, new Comparator<DeliveryModel>() {
                    @Override
                    public int compare(DeliveryModel m1, DeliveryModel m2) {
                        return -m1.getConsigneeCompanyAddress().compareTo(m2.getConsigneeCompanyAddress());
                    }
                });
                mDeliveryAdapter.updateListView(mDeliveryModelList);
            } else if (status == SORTING_DESC) {
                mAddressSorterIcon.setImageResource(R.drawable.sorter_icon);
                mAddressSorterButton.setTag(SORTING_DISABLE);
                // The third click drops the sort by reloading database order and refreshing the
                // adapter.
                resetListData(true);
            }
        } else if (v.getId() == R.id.delivery_date_sorter_button) {
            if (mDeliveryModelList == null || mDeliveryModelList.size() == 0)
                return;
            mAddressSorterIcon.setImageResource(R.drawable.sorter_icon);
            mAddressSorterButton.setTag(SORTING_DISABLE);
            int status = (int) mDeliveryDateSorterButton.getTag();
            if (status == SORTING_DISABLE) {
                mDeliveryDateSorterIcon.setImageResource(R.drawable.sorter_arrow_up_icon);
                mDeliveryDateSorterButton.setTag(SORTING_ASC);
                resetListData(false);
                Collections.sort(mDeliveryModelList, new Comparator<DeliveryModel>() {
                    @Override
                    public int compare(DeliveryModel m1, DeliveryModel m2) {
                        try {
                            // Both dates are parsed with the pattern yyyy-MM-dd and compared as
                            // longs. If either fails to parse, the pair is treated as equal (0).
                            long m1Long = MyUtil.stringToLong(m1.getDeliveryCollectionDate(), "yyyy-MM-dd"),
                                    m2Long = MyUtil.stringToLong(m2.getDeliveryCollectionDate(), "yyyy-MM-dd");
                            return Long.compare(m1Long, m2Long);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
                mDeliveryAdapter.updateListView(mDeliveryModelList);
            } else if (status == SORTING_ASC) {
                mDeliveryDateSorterIcon.setImageResource(R.drawable.sorter_arrow_down_icon);
                mDeliveryDateSorterButton.setTag(SORTING_DESC);
                Collections.sort(mDeliveryModelList, new Comparator<DeliveryModel>() {
                    @Override
                    public int compare(DeliveryModel m1, DeliveryModel m2) {
                        try {
                            long m1Long = MyUtil.stringToLong(m1.getDeliveryCollectionDate(), "yyyy-MM-dd"),
                                    m2Long = MyUtil.stringToLong(m2.getDeliveryCollectionDate(), "yyyy-MM-dd");
                            // Arguments are swapped relative to the ascending comparator to give
                            // newest-first order.
                            return Long.compare(m2Long, m1Long);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
                mDeliveryAdapter.updateListView(mDeliveryModelList);
            } else if (status == SORTING_DESC) {
                mDeliveryDateSorterIcon.setImageResource(R.drawable.sorter_icon);
                mDeliveryDateSorterButton.setTag(SORTING_DISABLE);
                resetListData(true);
            }
        } else if (v.getId() == R.id.close_button) {
            // The detail dialog's close icon reaches this handler because showDeliveryDetailDialog
            // sets this fragment as its click listener.
            getDialog().dismiss();
        } else if (v.getId() == R.id.delivery_contact_number) {
            // Uses the position saved when the detail dialog opened. The dial count is incremented
            // as soon as a call is attempted, shown in the open dialog, then stored by order id
            // and number.
            DeliveryModel deliveryModel = mDeliveryModelList.get(mSelectedPosition);
            MyUtil.attemptToCall(mContext, deliveryModel.getConsigneeNumber());
            deliveryModel.setDialTime(deliveryModel.getDialTime() + 1);
            ((TextView) getDialog().findViewById(R.id.delivery_contact_number_dial_times))
                    .setText(String.format(getString(R.string.dial_times), deliveryModel.getDialTime()));
            DatabaseOperation.getDatabaseOperation()
                    .updateDialTime(deliveryModel.getOrderID(), deliveryModel.getConsigneeNumber(), deliveryModel.getDialTime());
        }
    }

    /**
     * Replaces the list reference with a fresh query using the current search text, dropping any
     * sort. The adapter only sees the new list when refresh is true, or when the caller pushes it
     * later.
     */
    private void resetListData(boolean refresh) {
        mDeliveryModelList = DatabaseOperation.getDatabaseOperation().getDeliveryModelList(mSearchView.getSearchText());

        if (refresh)
            mDeliveryAdapter.updateListView(mDeliveryModelList);
    }

    @Override
    public void onSearchButtonClick(String searchText) {
        // Searching swaps in a new list without touching the sorter tags. A null result shows the
        // no-result toast, and the adapter is then updated with whatever came back.
        mDeliveryModelList = DatabaseOperation.getDatabaseOperation().getDeliveryModelList(searchText);
        if (mDeliveryModelList == null) {
            MyUtil.showToast(R.string.toast_search_no_result, mContext);
        }
        mDeliveryAdapter.updateListView(mDeliveryModelList);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Bundle bundle = new Bundle();
        // Passes the tapped model to the confirm screen and targets this fragment with code 106,
        // so an OK result from there reloads the list in onActivityResult.
        bundle.putParcelable(KEY_DELIVERY_MODEL, mDeliveryModelList.get(position));
        Fragment fragment = new DeliveryConfirmFragment();
        fragment.setTargetFragment(this, 106);
        fragmentTransaction(fragment, bundle, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
    }

    @Override
    public void onDetailButtonClick(int position) {
        // The status picker reuses the same Dialog instance from getDialog() by replacing its
        // content view, so the detail view is replaced when the picker opens.
        showDeliveryDetailDialog(mActivity, getDialog(), position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeliveryStatusDialog(mActivity, getDialog());
            }
        });
    }

    /**
     * Fills the detail layout in the given dialog from the list entry at position and records that
     * position for later calls. The status row runs showStatusDialogTask only for orders whose
     * status allows a change.
     */
    public void showDeliveryDetailDialog(final AppCompatActivity activity, final Dialog dialog, int position, View.OnClickListener showStatusDialogTask) {
        dialog.setContentView(R.layout.dialog_delivery_detail);
        TextView deliveryID = dialog.findViewById(R.id.delivery_id),
                deliveryAddress = dialog.findViewById(R.id.delivery_address),
                deliveryTime = dialog.findViewById(R.id.requested_delivery_time),
                deliveryCompanyName = dialog.findViewById(R.id.delivery_company_name),
                deliveryContactName = dialog.findViewById(R.id.delivery_contact_name),
                deliveryContactNumber = dialog.findViewById(R.id.delivery_contact_number),
                deliveryContactNumberDialTimes = dialog.findViewById(R.id.delivery_contact_number_dial_times),
                deliveryStatus = dialog.findViewById(R.id.delivery_status),
                channel_hint = dialog.findViewById(R.id.token_channel_hint),
                contact_hint = dialog.findViewById(R.id.token_contact_hint),
                sales_name = dialog.findViewById(R.id.sales_name),
                sales_contact_number = dialog.findViewById(R.id.sales_contact_number)
            ;
        LinearLayout deliveryStatusLayout = dialog.findViewById(R.id.delivery_status_layout);

        ImageView closeButton = dialog.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        deliveryContactNumberDialTimes.setOnClickListener(this);

        // Must be set before any dial or status change, since both read this index.
        mSelectedPosition = position;
        DeliveryModel deliveryModel = mDeliveryModelList.get(position);
        deliveryID.setText(deliveryModel.getShipmentID());
        deliveryAddress.setText(deliveryModel.getConsigneeCompanyAddress());
        deliveryTime.setText(deliveryModel.getDeliveryCollectionDate() + " " +
                deliveryModel.getDeliveryCollectionPeriod());
        deliveryCompanyName.setText(deliveryModel.getConsigneeCompanyName());
        deliveryContactName.setText(deliveryModel.getConsigneeName());
        SpannableString content = new SpannableString(deliveryModel.getConsigneeNumber());
        // Underlines the whole number, from 0 to its length, marking it as tappable.
        content.setSpan(new UnderlineSpan(), 0, deliveryModel.getConsigneeNumber().length(), 0);
        deliveryContactNumber.setText(content);
        deliveryContactNumber.setOnClickListener(this);
        // The dial count text is only set when the count is above 0; otherwise the layout's
        // default stays. setContentView inflates fresh views each time, so no text carries over
        // from an earlier order.
        if (deliveryModel.getDialTime() > 0)
            deliveryContactNumberDialTimes.setText(String.format(getString(R.string.dial_times), deliveryModel.getDialTime()));
        // An unknown status code gives a null label, which TextView shows as empty text.
        deliveryStatus.setText(mStatusMap.get(deliveryModel.getStatus()));
        // Only status codes 3 and 5 get the arrow and a clickable status row; all others lose
        // both. setBounds is required because setCompoundDrawables draws a drawable at its bounds,
        // which start out empty.
        if (deliveryModel.getStatus() == 3 || deliveryModel.getStatus() == 5) {
            Drawable drawable = getResources().getDrawable(R.drawable.status_down_arrow);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            deliveryStatus.setCompoundDrawables(null, null, drawable, null);
            deliveryStatusLayout.setOnClickListener(showStatusDialogTask);
        } else {
            deliveryStatus.setCompoundDrawables(null, null, null, null);
            deliveryStatusLayout.setOnClickListener(null);
        }

        try {
            // A channel of "1" shows the SMS label and any other value shows Email. A null channel
            // makes the string switch throw a NullPointerException, which is caught and leaves the
            // hint empty.
            String channel = deliveryModel.getToken_channel();
            switch (channel) {
                case "1":
                    channel_hint.setText(getString(R.string.token_channel_SMS));
                    break;
                default:
                    channel_hint.setText(getString(R.string.token_channel_Email));
            }
        } catch (Exception e) {
            channel_hint.setText("");
        }
        try {
            // Any exception from the getter or setText leaves the contact hint empty.
            contact_hint.setText(deliveryModel.getToken_contact());
        } catch (Exception e) {
            contact_hint.setText("");
        }
        sales_name.setText(deliveryModel.getSale_name());
        sales_contact_number.setText(deliveryModel.getSale_contact_name());


        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width is 90% of the screen width in pixels, e.g. 0.9 × 1080 = 972 on a 1080-pixel-wide
        // screen. Height wraps the content, and the decor view gets 10 dp of side padding.
        window.setLayout((int) (0.9 * MyUtil.getScreenSize(activity).x), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(MyUtil.dip2px(activity, 10), 0, MyUtil.dip2px(activity, 10), 0);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * The three checkboxes act as a single-choice group mapped to codes 5, 7 and 4. Confirming
     * dismisses the dialog and runs changeOrderStatus on a worker thread, then reloads the list on
     * the UI thread.
     */
    public void showDeliveryStatusDialog(final AppCompatActivity activity, final Dialog dialog) {
        dialog.setContentView(R.layout.dialog_delivery_status);

        final CheckBox onHold = dialog.findViewById(R.id.status_on_hold),
                instructNotToProceed = dialog.findViewById(R.id.status_instruct_not_to_proceed),
                canNotContactConsignee = dialog.findViewById(R.id.status_can_not_contact_consignee);
        // Labels come from mStatusMap for the same codes that the click handler writes to
        // mStatusChangeTo.
        onHold.setText(mStatusMap.get(5));
        instructNotToProceed.setText(mStatusMap.get(7));
        canNotContactConsignee.setText(mStatusMap.get(4));
        final EditText remarks = dialog.findViewById(R.id.status_remarks);
        Button statusConfirmButton = dialog.findViewById(R.id.status_confirm_button);
        Button statusCancelButton = dialog.findViewById(R.id.status_cancel_button);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap checks the tapped box and unchecks the others; tapping an already checked
                // box keeps it checked. This code checks no box at first, so confirming without a
                // tap submits the value left in mStatusChangeTo (5 on first use).
                if (v.getId() == R.id.status_on_hold) {
                    onHold.setChecked(true);
                    instructNotToProceed.setChecked(false);
                    canNotContactConsignee.setChecked(false);
                    mStatusChangeTo = 5;
                } else if (v.getId() == R.id.status_instruct_not_to_proceed) {
                    onHold.setChecked(false);
                    instructNotToProceed.setChecked(true);
                    canNotContactConsignee.setChecked(false);
                    mStatusChangeTo = 7;
                } else if (v.getId() == R.id.status_can_not_contact_consignee) {
                    onHold.setChecked(false);
                    instructNotToProceed.setChecked(false);
                    canNotContactConsignee.setChecked(true);
                    mStatusChangeTo = 4;
                } else if (v.getId() == R.id.status_confirm_button) {
                    // The remark is read on the UI thread before the background work starts.
                    mStatusRemark = remarks.getText().toString();

                    dialog.dismiss();
                    showLoadingProgressDialog();
                    // Encryption and database writes run off the main thread. The list reload is
                    // posted back to the UI thread because it updates the adapter.
                    new Thread() {
                        @Override
                        public void run() {
                            changeOrderStatus();
                            dismissLoadingProgressDialog();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetListData(true);
                                }
                            });
                        }
                    }.start();
                }
            }
        };
        onHold.setOnClickListener(onClickListener);
        instructNotToProceed.setOnClickListener(onClickListener);
        canNotContactConsignee.setOnClickListener(onClickListener);
        statusConfirmButton.setOnClickListener(onClickListener);
        statusCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout((int) (0.9 * MyUtil.getScreenSize(activity).x), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(MyUtil.dip2px(activity, 10), 0, MyUtil.dip2px(activity, 10), 0);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds a change request for the order at mSelectedPosition using mStatusChangeTo and
     * mStatusRemark, with most fields AES-encrypted and an MD5 signature. The JSON is stored in
     * the local request queue rather than sent here. It then updates the order's status in memory
     * and in the database. It runs on the worker thread started by the status dialog.
     */
    private void changeOrderStatus() {
        String cur_timestamp = MyUtil.getCurrentTime();
        DatabaseOperation dbOperater = DatabaseOperation.getDatabaseOperation();
        UserModel userModel = dbOperater.getUserModel();
        String orderID = String.valueOf(mDeliveryModelList.get(mSelectedPosition).getOrderID());

        try {
            String APIVersion = Setting.API_VERSION;
            String Secret_userID = AESHelper.encrypt(String.valueOf(userModel.getUserID()));
            String DeviceKind = Setting.DEVICE_KIND;
            String DeviceUUID = MyUtil.getAndroidID(mContext);
            String Secret_orderID = AESHelper.encrypt(orderID);
            String Secret_statusTo = AESHelper.encrypt(String.valueOf(mStatusChangeTo));
            String Secret_statusRemark = AESHelper.encrypt(mStatusRemark);
            String Secret_latitude = AESHelper.encrypt(HomeActivity.LATITUDE);
            String Secret_longitude = AESHelper.encrypt(HomeActivity.LONGITUDE);
            String Secret_timestamp = AESHelper.encrypt(cur_timestamp);
            // The signature covers the plain timestamp and order id between two Setting constants;
            // the plain timestamp is also sent in values next to its encrypted form.
            String[] compositeToken = {Setting.CC_BASE, cur_timestamp, orderID, Setting.CC_ChangeOrderStatus};
            String Signature = MyUtil.generateMD5(compositeToken);

            // Values are positional, so their order must match the key layout that
            // generateSubmitJSONString uses for Setting.KEY_ChangeOrderStatus.
            String[] values = {APIVersion, Secret_userID, DeviceKind, DeviceUUID, Secret_orderID, Secret_statusTo, Secret_statusRemark,
                    Secret_latitude, Secret_longitude, Secret_timestamp, cur_timestamp, Signature};
            String jsonString = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_ChangeOrderStatus, values);

            dbOperater.putRequestToQueue(jsonString, 6,
                    userModel.getUserID());

            // The in-memory model gets the chosen code, but the database gets it only when it is 5
            // and -1 otherwise. For example, choosing 7 stores -1 locally while the queued request
            // carries 7.
            mDeliveryModelList.get(mSelectedPosition).setStatus(mStatusChangeTo);
            dbOperater.updateOrderStatus(orderID, mStatusChangeTo == 5 ? mStatusChangeTo : -1);
        } catch (Exception e) {
            e.printStackTrace();
            // This runs on the worker thread, so the toast is posted to the UI thread. An
            // exception before putRequestToQueue leaves both the queue and the local status
            // unchanged.
            mActivity.runOnUiThread(() -> MyUtil.showToast(R.string.error, mContext));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scan result carries a bundle under "result" whose "result" string is used as a search
        // filter. The first match opens the confirm screen, targeted with code 106; a null list
        // shows the no-result toast.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getBundleExtra("result");
            List<DeliveryModel> tempModelList = DatabaseOperation.getDatabaseOperation()
                    .getDeliveryModelList(bundle.getString("result"));
            if (tempModelList == null) {
                MyUtil.showToast(R.string.toast_search_no_result, mContext);
            }else {
                bundle = new Bundle();
                bundle.putParcelable(KEY_DELIVERY_MODEL, tempModelList.get(0));
                Fragment fragment = new DeliveryConfirmFragment();
                fragment.setTargetFragment(this, 106);
                fragmentTransaction(fragment, bundle, true);
            }
        }
        // An OK result from the confirm screen reloads the list and resets both sorters, as the
        // broadcast receiver does.
        if(requestCode == 106 && resultCode == Activity.RESULT_OK){
            resetListData(true);
            mAddressSorterIcon.setImageResource(R.drawable.sorter_icon);
            mAddressSorterButton.setTag(SORTING_DISABLE);
            mDeliveryDateSorterIcon.setImageResource(R.drawable.sorter_icon);
            mDeliveryDateSorterButton.setTag(SORTING_DISABLE);
        }
    }

    /**
     * Both network callbacks dismiss the loading dialog; the error callback also shows the message
     * when it is not empty.
     */
    @Override
    public void onVolleySuccess(int messageID, int result) {
        dismissLoadingProgressDialog();
    }

    @Override
    public void onVolleyError(int messageID, int result, String msg) {
        dismissLoadingProgressDialog();
        if (MyUtil.isEmpty(msg) == false)
            MyUtil.showToast(msg, mActivity);
    }
}
