/*
 * Shows the details of one delivery summary passed in the arguments: shipment ID, status,
 * consignee details, latest remark, delivered and collected items, remark attachments and the
 * shipper logo. onCreate reads the SummaryModel, onViewCreated looks up the views, and
 * onActivityCreated calls setData. setData queries DatabaseOperation and fills the views only on
 * the first creation of the root view. The shipper logo is requested on a background thread
 * through VolleyModule. Tapping the status row opens the status history, and a delivery item's
 * serial-number button opens a dialog listing its serial numbers.
 */
package com.dortafen.edelivery.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.adapter.DeliveryListAdapter;
import com.dortafen.edelivery.adapter.SummaryCollectItemAdapter;
import com.dortafen.edelivery.adapter.SummaryRemarkItemAdapter;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnDeliveryListItemClickListener;
import com.dortafen.edelivery.model.CollectItemModel;
import com.dortafen.edelivery.model.DeliveryListModel;
import com.dortafen.edelivery.model.ShipperProfileModel;
import com.dortafen.edelivery.model.SummaryModel;
import com.dortafen.edelivery.model.SummaryRemarkItemModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.Setting;
import com.dortafen.edelivery.view.LinearListLayout;

import java.util.List;

public class SummaryDetailFragment extends BaseFragment implements View.OnClickListener, OnDeliveryListItemClickListener {

    private View mRootView;

    private UserModel mUserModel;
    private TextView mShipmentID;
    private TextView mStatusHistoryTextView;
    private TextView mDeliveryDateTextView;
    private TextView mCustomerNameTextView;
    private TextView mContactNameTextView;
    private TextView mContactNumberTextView;
    private TextView mAddressTextView;
    private TextView mRemarkTextView;
    private LinearListLayout mDeliveryListListView;
    private LinearListLayout mCollectItemListView;
    private LinearListLayout mSummaryRemarkItemListView;
    private TextView mRemarkImageNumber;
    private LinearLayout mStatusHistoryLayout;
    private ImageView mShipperLogoImageView;

    private SummaryModel mSummaryModel;
    private ShipperProfileModel mShipperProfileModel;
    private String mStatusString;
    private String mRemarkString;
    private List<DeliveryListModel> mDeliveryListModelList;
    private DeliveryListAdapter mDeliveryListAdapter;
    private List<CollectItemModel> mCollectItemModelList;
    private SummaryCollectItemAdapter mCollectItemAdapter;
    private List<SummaryRemarkItemModel> mSummaryRemarkItemModelList;
    private SummaryRemarkItemAdapter mSummaryRemarkItemAdapter;
    private List<Integer> mPhotoIDList;
    private List<Integer> mDownloadPhotoIDList;

    /**
     * Cleared when onCreateView finds a view already inflated, which tells setData not to reload;
     * the reused views keep what they showed.
     */
    private boolean mFirstTimeEnter = true;
    private int mDownloadImagesNumber = 0;

    public SummaryDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Requires arguments carrying the model under this key, since getArguments() is used
        // directly.
        mSummaryModel = bundle.getParcelable("KEY_SUMMARY_MODEL");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reusing the root view means onViewCreated finds the same widgets again, already filled
        // with the earlier data.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_summary_detail, container, false);
        }else {
            mFirstTimeEnter = false;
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

        mShipmentID = view.findViewById(R.id.shipment_id);
        mStatusHistoryTextView = view.findViewById(R.id.status_history);
        mDeliveryDateTextView = view.findViewById(R.id.delivery_date);
        mCustomerNameTextView = view.findViewById(R.id.company_name);
        mContactNameTextView = view.findViewById(R.id.contact_name);
        mContactNumberTextView = view.findViewById(R.id.contact_number);
        mAddressTextView = view.findViewById(R.id.address);
        mRemarkTextView = view.findViewById(R.id.remark_textview);
        mStatusHistoryLayout = view.findViewById(R.id.status_history_layout);
        mStatusHistoryLayout.setOnClickListener(this);
        mDeliveryListListView = view.findViewById(R.id.delivery_list);
        mCollectItemListView = view.findViewById(R.id.collect_item_list);
        mSummaryRemarkItemListView = view.findViewById(R.id.remark_list);
        mRemarkImageNumber = view.findViewById(R.id.remark_image_number);
        mShipperLogoImageView = view.findViewById(R.id.shipper_logo_imageview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here, after onViewCreated has bound every view that setData writes to.
        setData();
    }

    private void setData() {

        // On a repeat view creation everything below is skipped, including the database queries
        // and the logo request.
        if (mFirstTimeEnter) {

            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();

            mUserModel = databaseOperation.getUserModel();
            mStatusString = databaseOperation.getStatusName(mSummaryModel.getStatus());
            mRemarkString = databaseOperation.getLatestRemark(mSummaryModel.getOrderID());
            // Kept in a field because showSerialNumberDialog indexes it with the position that the
            // delivery adapter reports.
            mDeliveryListModelList = databaseOperation.getDeliveryListModelList(mSummaryModel.getOrderID(), false);
            mDeliveryListAdapter = new DeliveryListAdapter(mContext, mDeliveryListModelList, this, false);
            mCollectItemModelList = databaseOperation.getCollectItemList(mSummaryModel.getOrderID());
            mCollectItemAdapter = new SummaryCollectItemAdapter(mContext, mCollectItemModelList);
            mSummaryRemarkItemModelList = databaseOperation.getSummaryRemarkItemModelList(mSummaryModel.getOrderID());
            mSummaryRemarkItemAdapter = new SummaryRemarkItemAdapter(mContext, mSummaryRemarkItemModelList, mUserModel);
            mShipperProfileModel = databaseOperation.getShipperProfileModel(mSummaryModel.getShipperID());

            mShipmentID.setText(mSummaryModel.getShipmentID());
            mStatusHistoryTextView.setText(mStatusString);
            mDeliveryDateTextView.setText(mSummaryModel.getDeliveryCollectionDate() + " " + mSummaryModel.getDeliveryCollectionPeriod());
            mCustomerNameTextView.setText(mSummaryModel.getConsigneeCompanyName());
            mContactNameTextView.setText(mSummaryModel.getConsigneeName());
            mContactNumberTextView.setText(mSummaryModel.getConsigneeNumber());
            mAddressTextView.setText(mSummaryModel.getConsigneeCompanyAddress());
            mRemarkTextView.setText(mRemarkString);

            mDeliveryListListView.setAdapter(mDeliveryListAdapter);
            mCollectItemListView.setAdapter(mCollectItemAdapter);
            mSummaryRemarkItemListView.setAdapter(mSummaryRemarkItemAdapter);

            // The attachment count label is set only when there is at least one remark item;
            // otherwise the layout's own text stays.
            if (mSummaryRemarkItemModelList != null && mSummaryRemarkItemModelList.size() > 0) {
                mRemarkImageNumber.setText(String.format(getString(R.string.attach_image_number), mSummaryRemarkItemModelList.size()));
            }

            // The logo request runs off the main thread and reads mUserModel and
            // mShipperProfileModel, which are loaded just above.
            new Thread() {
                @Override
                public void run() {

                    // params holds nine fields in a fixed order: API version, encrypted user ID,
                    // encrypted verify code, device kind, Android ID, encrypted shipper ID,
                    // encrypted download kind, timestamp and an MD5 signature.
                    String[] params = new String[9];
                    String[] signParams = new String[3];
                    // One timestamp is used both as params[7] and inside the signed fields, so the
                    // two always match.
                    String currentTime = MyUtil.getCurrentTime();

                    try {
                        String apiVersion = Setting.API_VERSION;
                        String userID = AESHelper.encrypt(String.valueOf(mUserModel.getUserID()));
                        String verifyCode = AESHelper.encrypt(String.valueOf(mUserModel.getVerifyCode()));
                        String deviceKind = Setting.DEVICE_KIND;
                        String deviceID = MyUtil.getAndroidID(mContext);
                        String shipperID = AESHelper.encrypt(String.valueOf(mShipperProfileModel.getShipperID()));
                        String downloadKind = AESHelper.encrypt("3");

                        signParams[0] = Setting.CC_BASE;
                        signParams[1] = currentTime;
                        signParams[2] = Setting.CC_Obtainphoto;

                        params[0] = apiVersion;
                        params[1] = userID;
                        params[2] = verifyCode;
                        params[3] = deviceKind;
                        params[4] = deviceID;
                        params[5] = shipperID;
                        params[6] = downloadKind;
                        params[7] = currentTime;
                        // The signature is generateMD5 over three values: the base constant, the
                        // same timestamp and the photo endpoint constant.
                        params[8] = MyUtil.generateMD5(signParams);

                        // The logo ID, the request params and mShipperLogoImageView are handed
                        // together to VolleyModule.getImageFromServer.
                        VolleyModule.getImageFromServer(mContext, mUserModel.getUserID(), "3", mShipperProfileModel.getLogoID(), -1, params, Setting.KEY_Obtainphoto, "https://delivery-api.example/cms/mapi/Obtainphoto", mShipperLogoImageView);

                    } catch (Exception e) {
                        // Any failure, for example in encryption, is printed and dropped, so the
                        // logo view keeps whatever it showed before.
                        e.printStackTrace();
                    }
                }
            }.start();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.status_history_layout) {

            Bundle bundle = new Bundle();
            // The same SummaryModel is forwarded under the same key this fragment reads in
            // onCreate.
            bundle.putParcelable("KEY_SUMMARY_MODEL", mSummaryModel);
            fragmentTransaction(new SummaryStatusHistoryFragment(), bundle, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
        }

    }

    @Override
    public void onSerialNumberButtonClick(int position) {

        // getDialog() supplies the Dialog that is filled and shown. The position comes from
        // DeliveryListAdapter.
        showSerialNumberDialog(mActivity, getDialog(), position);

    }

    public void showSerialNumberDialog(final AppCompatActivity context, final Dialog dialog, final int position) {

        // The content is replaced with the serial-number layout on every call, so one Dialog
        // serves any item.
        dialog.setContentView(R.layout.dialog_serial_number);
        ImageView closeButton = dialog.findViewById(R.id.close_button);
        TextView itemDescription = dialog.findViewById(R.id.item_description);
        ListView serialNumberListView = dialog.findViewById(R.id.serial_number_listview);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        // position must be a valid index into mDeliveryListModelList, the list the delivery
        // adapter was built with.
        DeliveryListModel deliveryListModel = mDeliveryListModelList.get(position);

        itemDescription.setText(deliveryListModel.getItemName());
        List<String> stringList = deliveryListModel.getItemSerialNumberList();
        // Each serial number string fills serial_number_textview in one cell_item_serial_number
        // row.
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, R.layout.cell_item_serial_number, R.id.serial_number_textview, stringList);
        serialNumberListView.setAdapter(arrayAdapter);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is 80% of the screen width, cast down to int; on a 1080 px wide screen that is
        // 864 px. The height wraps the content.
        window.setLayout((int) (MyUtil.getScreenSize(context).x * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        // The decor view gets 10 dp of padding on the left and right, converted to pixels for this
        // screen.
        window.getDecorView().setPadding(MyUtil.dip2px(context, 10), 0, MyUtil.dip2px(context, 10), 0);

        // Not cancelable, so back presses and outside taps don't close it. The close button is the
        // only way out that this code provides.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRejectButtonClick(int position) {

    }
}
