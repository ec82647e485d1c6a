/*
 * Shows a QR code for one order, built from the OrderModel passed under
 * TransferFragment.KEY_ORDER_MODEL. onCreate joins the current user's ID, verify code and the
 * order ID with colons and encrypts the result with AESHelper. onActivityCreated renders that
 * string as a 300 by 300 bitmap. The toolbar right button is hidden while this screen is set up
 * and shown again in onDestroy.
 */
package com.dortafen.edelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.OrderModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.PhotoUtil;

public class TransferQRCodeFragment extends BaseFragment {
    private ImageView mQRCodeImageView;
    private OrderModel mOrderModel;
    private String mTransferString;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseOperation framework = DatabaseOperation.getDatabaseOperation();
        UserModel userModel = framework.getUserModel();
        // Requires arguments holding an OrderModel under that key, as TransferFragment.onItemClick
        // supplies.
        mOrderModel = getArguments().getParcelable(TransferFragment.KEY_ORDER_MODEL);
        try {
            // For example, user ID 12, verify code abc and order ID 7 give the plain text
            // "12:abc:7" before encryption.
            mTransferString = AESHelper.encrypt(userModel.getUserID() + ":" + userModel.getVerifyCode() + ":" + mOrderModel.getOrderID());
        } catch (Exception e) {
            // On failure the field holds an empty string instead of null.
            mTransferString = "";
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer_qr_code, container, false);
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_shipment_qr_code);
        hideToolBarRightButton();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mQRCodeImageView = view.findViewById(R.id.qr_code_imageview);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mQRCodeImageView is already bound here.
        mQRCodeImageView.setImageBitmap(PhotoUtil.genQRCodeFromString(300, 300, mTransferString));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showToolBarRightButton();
    }
}
