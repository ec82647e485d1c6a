/*
 * Shows a delivery order for confirmation. On the first view creation it loads the order's items,
 * collect items, user and shipper profile from the local database. The driver can then record
 * rejected quantities, add or delete collect items and attach remark photos taken with the camera
 * or picked from the gallery. Every photo is routed through ChooseImageActivity, whose returned
 * list replaces the remark list. Confirm checks that every collected quantity is filled and hands
 * the order, the lists and the remark text to DeliverySubmitFragment in its arguments. The root
 * view is cached, so re-entering the same instance keeps the loaded lists and only refreshes the
 * adapters.
 */
package com.dortafen.edelivery.fragment;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.activity.ChooseImageActivity;
import com.dortafen.edelivery.adapter.CollectItemAdapter;
import com.dortafen.edelivery.adapter.DeliveryListAdapter;
import com.dortafen.edelivery.adapter.RemarkItemAdapter;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnDeliveryListItemClickListener;
import com.dortafen.edelivery.model.CollectItemModel;
import com.dortafen.edelivery.model.DeliveryListModel;
import com.dortafen.edelivery.model.DeliveryModel;
import com.dortafen.edelivery.model.RemarkItemModel;
import com.dortafen.edelivery.model.ShipperProfileModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PermissionUtils;
import com.dortafen.edelivery.utils.Setting;
import com.dortafen.edelivery.view.LinearListLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeliveryConfirmFragment extends BaseFragment
		implements View.OnClickListener,
				   OnDeliveryListItemClickListener,
				   RemarkItemAdapter.OnRemarkItemClickListener,
				   LinearListLayout.OnItemClickListener,
				   LinearListLayout.OnItemLongClickListener {

	/**
	 * Argument keys under which the confirm button stores the item lists and remark text for
	 * DeliverySubmitFragment.
	 */
	public static final String KEY_DELIVERY_ITEM_LIST             = "KEY_DELIVERY_ITEM_LIST";
	public static final String KEY_COLLECTED_ITEM_LIST            = "KEY_COLLECTED_ITEM_LIST";
	public static final String KEY_REMARK                         = "KEY_REMARK";
	public static final String KEY_REMARK_ITEM_LIST               = "KEY_REMARK_ITEM_LIST";
	/**
	 * Checked in onClick before the add-picture dialog opens: with 29 remark items the dialog
	 * still opens, and at 30 only a toast is shown.
	 */
	public static final int    REMARK_IMAGE_LIMIT                 = 30;
	public static final int    REQUEST_CAMERA                     = 0x0;
	public static final int    REQUEST_CHOOSE_IMAGE               = 0x1;
	public static final int    REQUEST_EDIT_PHOTO                 = 0x3;
	/**
	 * Request code used for every start of ChooseImageActivity, and the one case onActivityResult
	 * acts on.
	 */
	public static final int    REQUEST_EDIT_PHOTO_REMARK          = 0x2;

	/**
	 * Inflated once and reused on later onCreateView calls, so the fields bound to its children
	 * stay valid across view recreation.
	 */
	private View                        mRootView;
	/**
	 * Stays true until onCreateView finds a cached root view. setData loads data only while it is
	 * true, and restoreData refreshes only once it is false.
	 */
	private boolean                     mFirstTimeEnter     = true;
	private TextView                    mAddressTextView;
	private TextView                    token_channel_textview;
	private TextView                    token_contact_textview;
	private TextView                    sales_name;
	private TextView                    sales_contact_number;
	private TextView                    special_instrictions_hint;
	private TextView                    mContactNameTextView;
	private TextView                    mContactNumberTextView;
	private TextView                    mCustomerNameTextView;
	private TextView                    mDeliveryDateTextView;
	private EditText                    mRemarkEditText;
	private TextView                    mShipmentID;
	private TextView                    mStatusTextView;
	private String                      mStatusName;
	private TextView                    mRemarkImageNumber;
	private Button                      mConfirmButton;
	private LinearListLayout            mDeliveryListListView;
	private DeliveryListAdapter         mDeliveryListAdapter;
	/**
	 * Shared with DeliveryListAdapter and indexed by the adapter position in the serial-number and
	 * reject dialogs, so its order must match the rows.
	 */
	private ArrayList<DeliveryListModel> mDeliveryListModelList;
	private LinearListLayout            mCollectItemListView;
	private CollectItemAdapter          mCollectItemAdapter;
	/**
	 * Items loaded from the database plus any added in the add-collect dialog. Added ones carry id
	 * -1, which is what allows deleting them by long press.
	 */
	private ArrayList<CollectItemModel> mCollectItemModelList;
	/**
	 * Attached only while an item is being added, and detached before deletions and in onStop.
	 */
	private LayoutTransition            mCollectItemListViewLayoutTransition;
	private LinearListLayout            mRemarkItemListView;
	private RemarkItemAdapter           mRemarkItemAdapter;
	/**
	 * Temp files created for the camera and for gallery copies. The camera callback treats the
	 * last entry as the file it just wrote.
	 */
	private List<File>                  mPhotoFileList;
	/**
	 * Remark items as returned by ChooseImageActivity. It is replaced wholesale on each result and
	 * created lazily by getRemarkItemModelList.
	 */
	private ArrayList<RemarkItemModel>  mRemarkItemModelList;
	private ImageView                   mAddCollectItem;
	private ImageView                   mAddPictureButton;
	private ActivityResultLauncher<Uri>      mCameraLauncher;
	private ActivityResultLauncher<String>   mImageLauncher;
	private ActivityResultLauncher<String>   mRequestPermissionLauncher;
	private DeliveryModel               mDeliveryModel;
	private UserModel                   mUserModel;
	private ShipperProfileModel         mShipperProfileModel;
	private ImageView                   mShipperLogoImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires arguments with a DeliveryModel under this key. The same model is forwarded
		// unchanged on confirm.
		mDeliveryModel = getArguments().getParcelable("KEY_DELIVERY_MODEL");
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// On a repeat call for the same instance, the earlier view is returned with its contents
		// intact and the first-entry flag is cleared.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_delivery_confirm, container, false);
		}
		else {
			mFirstTimeEnter = false;
		}

		return mRootView;
	}

	@Override
	public void setToolBar() {
		setToolBarTitle(R.string.title_delivery);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs again on a reused root, where it finds the same child views as before.
		mShipmentID = view.findViewById(R.id.shipment_id);
		mStatusTextView = view.findViewById(R.id.status_textview);
		mDeliveryDateTextView = view.findViewById(R.id.delivery_date_textview);
		mCustomerNameTextView = view.findViewById(R.id.customer_name_textview);
		mContactNameTextView = view.findViewById(R.id.contact_name_textview);
		mContactNumberTextView = view.findViewById(R.id.contact_number_textview);
		mAddressTextView = view.findViewById(R.id.address_textview);
		token_channel_textview = view.findViewById(R.id.token_channel_textview);
		token_contact_textview =  view.findViewById(R.id.token_contact_textview);
		sales_name =  view.findViewById(R.id.sales_name);
		sales_contact_number =  view.findViewById(R.id.sales_contact_number);
		special_instrictions_hint =  view.findViewById(R.id.special_instrictions_hint);
		mRemarkEditText = view.findViewById(R.id.remark_edittext);

		mDeliveryListListView = view.findViewById(R.id.delivery_list);
		mCollectItemListView = view.findViewById(R.id.collect_item_list);
		mRemarkItemListView = view.findViewById(R.id.remark_list);

		// A long press on a collect row can delete it, and a tap on a remark photo reopens it in
		// ChooseImageActivity.
		mCollectItemListView.setOnItemLongClickListener(this);
		mRemarkItemListView.setOnItemClickListener(this);

		mCollectItemListViewLayoutTransition = new LayoutTransition();

		mAddPictureButton = view.findViewById(R.id.add_picture_button);
		mAddPictureButton.setOnClickListener(this);
		mAddCollectItem = view.findViewById(R.id.add_collect_item_button);
		mAddCollectItem.setOnClickListener(this);
		mRemarkImageNumber = view.findViewById(R.id.remark_image_number);
		mConfirmButton = view.findViewById(R.id.confirm_button);
		mConfirmButton.setOnClickListener(this);

		mShipperLogoImageView = view.findViewById(R.id.shipper_logo_imageview);
		registerCameraAndPickImage();
	}

	private void registerCameraAndPickImage() {
		// TakePicture writes into the Uri passed by startCamera. That method appends the target
		// file to the photo list before launching, so on success the last entry is the new photo.
		mCameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), result -> {
			if (result) {
				String photoFileName;
				// Guards against an empty list, in which case nothing is opened.
				if (getPhotoFileList().size() > 0)
					photoFileName = getPhotoFileList().get(getPhotoFileList().size() - 1).getAbsolutePath();
				else
					photoFileName = null;
				if (photoFileName != null) {
					Intent intent = new Intent(mActivity, ChooseImageActivity.class);
					intent.putExtra("FLAG_PHOTO_FILE_NAME", photoFileName);
					// Passes the current remarks so ChooseImageActivity can return the combined
					// list handled in onActivityResult.
					intent.putParcelableArrayListExtra("FLAG_REMARK_ITEM_MODEL_LIST", getRemarkItemModelList());
					startActivityForResult(intent, REQUEST_EDIT_PHOTO_REMARK);
				}
			}
		});

		// GetContent delivers null when the picker is cancelled, and that case is ignored.
		mImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {

			@Override
			public void onActivityResult(Uri result) {
				if (result != null) {
					handleImagePicker(result);
				}
			}
		});

		mRequestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
			@Override
			public void onActivityResult(Boolean result) {
				// When the permission is granted, the camera opens at once. When it is refused, a
				// dialog offers to open this app's system settings page or to dismiss.
				if (result) {
					startCamera();
				} else {
					String[] permissions = {Manifest.permission.CAMERA};
					PermissionUtils.showPermissionDeniedDialog(mContext, permissions,
							(dialog, which) -> {
								// A "package:" Uri with this app's package name makes the settings
								// intent open the details page of this app.
								Uri uri = Uri.parse("package:" + mContext.getPackageName());
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
								startActivity(intent);
							}, (dialog, which) -> dialog.dismiss());
				}
			}
		});
	}

	/**
	 * Copies the picked content into a fresh temp file, so ChooseImageActivity always receives a
	 * file path, the same as for a camera photo.
	 */
	private void handleImagePicker(Uri result) {
		File tempFile = MyUtil.createTempPhoto();
		// If no temp file can be created, the picked image is dropped without any message.
		if (tempFile != null) {

			getPhotoFileList().add(tempFile);
			MyUtil.copyFile(result, tempFile, mContext);
			Intent intent = new Intent(mActivity, ChooseImageActivity.class);
			intent.putExtra("FLAG_PHOTO_FILE_NAME", tempFile.getAbsolutePath());
			intent.putParcelableArrayListExtra("FLAG_REMARK_ITEM_MODEL_LIST", getRemarkItemModelList());
			startActivityForResult(intent, REQUEST_EDIT_PHOTO_REMARK);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading is done here, after onViewCreated, so the bound views exist when setData fills
		// them.
		setData();
	}

	private void setData() {
		// Runs only on the first entry. Later entries keep the lists and adapters already built,
		// and onResume refreshes them.
		if (mFirstTimeEnter) {
			DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
			mStatusName = databaseOperation.getStatusName(mDeliveryModel.getStatus());
			mDeliveryListModelList = databaseOperation.getDeliveryListModelList(mDeliveryModel.getOrderID(), false);
			// This fragment is the row listener, receiving the serial-number and reject button
			// clicks with the row position.
			mDeliveryListAdapter = new DeliveryListAdapter(mContext, mDeliveryListModelList, this, true);
			mCollectItemModelList = databaseOperation.getDeliveryCollectItemList(mDeliveryModel.getOrderID());
			mCollectItemAdapter = new CollectItemAdapter(mContext, mCollectItemModelList);
			mUserModel = databaseOperation.getUserModel();
			mShipperProfileModel = databaseOperation.getShipperProfileModel(mDeliveryModel.getShipperID());
			mDeliveryListListView.setAdapter(mDeliveryListAdapter);
			mCollectItemListView.setAdapter(mCollectItemAdapter);

			mShipmentID.setText(mDeliveryModel.getShipmentID());
			mStatusTextView.setText(mStatusName);
			// Joins date and period with one space, for example a date followed by a period label.
			mDeliveryDateTextView.setText(mDeliveryModel.getDeliveryCollectionDate() + " " + mDeliveryModel.getDeliveryCollectionPeriod());
			mCustomerNameTextView.setText(mDeliveryModel.getConsigneeCompanyName());
			mContactNameTextView.setText(mDeliveryModel.getConsigneeName());
			mContactNumberTextView.setText(mDeliveryModel.getConsigneeNumber());
			mAddressTextView.setText(mDeliveryModel.getConsigneeCompanyAddress());

			// A null channel makes the String switch throw a NullPointerException, which the catch
			// turns into empty text.
			try{
				String token_channel = mDeliveryModel.getToken_channel();
				// "1" shows the SMS label, and any other non-null value shows the email label.
				switch (token_channel){
					case "1":
						//sms
						token_channel_textview.setText(getString(R.string.token_channel_SMS));

						break;
					default:
						//email
						token_channel_textview.setText(getString(R.string.token_channel_Email));

				}

			}catch (Exception ex){
				token_channel_textview.setText("");

			}

			try{
				String token_contact = mDeliveryModel.getToken_contact();
				token_contact_textview.setText(token_contact);

			}catch (Exception ex){
				token_contact_textview.setText("");

			}
			sales_name.setText(mDeliveryModel.getSale_name());
			sales_contact_number.setText(mDeliveryModel.getSale_contact_name());
			special_instrictions_hint.setText(mDeliveryModel.getSpecial_instruction());
			//Show Shipper Image
			Thread thread = new Thread() {

				@Override
				public void run() {
					try {
						// The same timestamp is both sent and hashed into the MD5 parameter, so
						// both must come from this single call.
						String currentTime = MyUtil.getCurrentTime();
						VolleyModule.getImageFromServer(mContext, mUserModel.getUserID(), "3", mShipperProfileModel.getLogoID(), -1, new String[] { Setting.API_VERSION,
																															   AESHelper.encrypt(String.valueOf(mUserModel.getUserID())),
																															   AESHelper.encrypt(String.valueOf(mUserModel.getVerifyCode())),
																															   Setting.DEVICE_KIND,
																															   MyUtil.getAndroidID(mContext),
																															   AESHelper.encrypt(String.valueOf(mShipperProfileModel.getShipperID())),
																															   AESHelper.encrypt("3"),
																															   currentTime,
																															   MyUtil.generateMD5(new String[] { Setting.CC_BASE, currentTime, Setting.CC_Obtainphoto }) }, Setting.KEY_Obtainphoto, "https://delivery-api.example/cms/mapi/Obtainphoto", mShipperLogoImageView);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			};
			thread.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes lists on each resume once the fragment has been entered before.
		restoreData();
	}

	@Override
	public void onStop() {
		// Detaching the transition here means no add or remove animation is running on the list
		// when the fragment comes back. onClick sets it again only when an item is added.
		mCollectItemListView.setLayoutTransition(null);
		super.onStop();
	}

	private void restoreData() {
		if (!mFirstTimeEnter) {
			// Redraws rows from the models, which keep the rejected and collected quantities
			// written before leaving.
			mDeliveryListAdapter.notifyDataSetChanged();
			mCollectItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies each row's collected quantity into its model and stops at the first empty field with
	 * a toast and false. Rows before that one are already written. An empty list returns true.
	 */
	private boolean saveCollectItemListData() {
		for (View collectItemView: mCollectItemListView.getSubViewList()) {
			EditText collectedQuantityEditText = collectItemView.findViewById(R.id.collected_quantity_edittext);
			LinearListLayout.ViewHolder viewHolder = (LinearListLayout.ViewHolder) collectItemView.getTag();
			CollectItemModel collectItemModel = ((CollectItemModel) viewHolder.itemObject);
			if (MyUtil.isEmpty(collectedQuantityEditText.getText().toString())) {
				MyUtil.showToast(R.string.toast_not_fill_collected_quantity, mContext);
				return false;
			}
			else {
				collectItemModel.setCollectedQuantity(collectedQuantityEditText.getText().toString());
			}
		}
		return true;
	}

	/**
	 * Same copy without the empty check, so blank fields are stored as empty strings. It runs
	 * before dialogs and deletions so typed quantities survive the list being redrawn.
	 */
	private void tempSaveCollectItemListData() {
		for (View collectItemView: mCollectItemListView.getSubViewList()) {
			EditText collectedQuantityEditText = collectItemView.findViewById(R.id.collected_quantity_edittext);
			LinearListLayout.ViewHolder viewHolder = (LinearListLayout.ViewHolder) collectItemView.getTag();
			CollectItemModel collectItemModel = ((CollectItemModel) viewHolder.itemObject);
			collectItemModel.setCollectedQuantity(collectedQuantityEditText.getText().toString());
		}
	}

	@Override
	public void onDestroy() {
        // Deletes every file in the temp photo folder and logs each file name with whether its
        // deletion succeeded.
        File photoFolderPath = new File(Setting.EXTERNAL_TEMP_PHOTO_PATH);
        if (photoFolderPath.exists()) {
			for (File photoFile : photoFolderPath.listFiles()) {
				Log.i("Delete", "Photo Name:" + photoFile.getName() + " Deleted:" + photoFile.delete());
			}
		}
        super.onDestroy();
    }

	/**
	 * Lazily created, so callers never get null from this getter.
	 */
	public List<File> getPhotoFileList() {
		if (mPhotoFileList == null)
			mPhotoFileList = new ArrayList<>();
		return mPhotoFileList;
	}

	public ArrayList<RemarkItemModel> getRemarkItemModelList() {
		if (mRemarkItemModelList == null)
			mRemarkItemModelList = new ArrayList<>();
		return mRemarkItemModelList;
	}

	@Override
	public void onSerialNumberButtonClick(final int position) {
		// getDialog supplies the dialog that the following methods fill with a layout.
		showSerialNumberDialog(mActivity, getDialog(), position);
	}

	@Override
	public void onRejectButtonClick(final int position) {
		showRejectDialog(mActivity, getDialog(), position);
	}

	/**
	 * Lists the serial numbers of one delivery row. Like the other dialogs, it is not cancelable,
	 * so only its close button dismisses it.
	 */
	public void showSerialNumberDialog(final AppCompatActivity activity, final Dialog dialog, final int position) {
		dialog.setContentView(R.layout.dialog_serial_number);

		ImageView closeButton = dialog.findViewById(R.id.close_button);
		TextView itemDescriptionTextView = dialog.findViewById(R.id.item_description);
		ListView serialNumberListView = dialog.findViewById(R.id.serial_number_listview);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		DeliveryListModel deliveryListModel = mDeliveryListModelList.get(position);
		itemDescriptionTextView.setText(deliveryListModel.getItemName());

		// The raw ArrayAdapter fills serial_number_textview with each entry's toString.
		List serialNumberList = deliveryListModel.getItemSerialNumberList();
		serialNumberListView.setAdapter(new ArrayAdapter(mContext, R.layout.cell_item_serial_number, R.id.serial_number_textview, serialNumberList));

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The width is 80% of the screen width in pixels, for example 1080 gives 864. Side padding
		// is 10 dp.
		int screenWidth = (int) (MyUtil.getScreenSize(activity).x * 0.8);
		window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.getDecorView().setPadding(MyUtil.dip2px(activity, 10), 0, MyUtil.dip2px(activity, 10), 0);
		dialog.setCancelable(false);
		dialog.show();
	}

	public void showRejectDialog(final AppCompatActivity activity, final Dialog dialog, final int position) {
		dialog.setContentView(R.layout.dialog_reject);

		ImageView closeButton = dialog.findViewById(R.id.close_button);
		TextView itemDescriptionTextView = dialog.findViewById(R.id.item_description);
		final EditText rejectQuantityEditText = dialog.findViewById(R.id.reject_quantity_edittext);
		Button rejectButton = dialog.findViewById(R.id.reject_button);

		final DeliveryListModel deliveryListModel = mDeliveryListModelList.get(position);
		itemDescriptionTextView.setText(deliveryListModel.getItemName());

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyUtil.hideKeyboardInDialog(mActivity, dialog);
				dialog.dismiss();
			}
		});

		rejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String rejectQuantityString = rejectQuantityEditText.getText().toString();
				// An empty field or a value above the item quantity shows a toast and keeps the
				// dialog open. With a quantity of "5", entering "6" is refused, while "5" or "0"
				// is accepted.
				if (MyUtil.isEmpty(rejectQuantityString))
					MyUtil.showToast(R.string.toast_not_fill_quantity, mContext);
				else if (Integer.parseInt(rejectQuantityString) > Integer.parseInt(deliveryListModel.getItemQuantity()))
					MyUtil.showToast(R.string.toast_invalid_rejected_quantity, mContext);
				else {
					// Stored as typed and shown by redrawing the delivery list. It then travels to
					// DeliverySubmitFragment inside the same model.
					deliveryListModel.setRejectQuantity(rejectQuantityString);
					mDeliveryListAdapter.notifyDataSetChanged();
					MyUtil.hideKeyboardInDialog(mActivity, dialog);
					dialog.dismiss();
				}
			}
		});

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int screenWidth = (int) (MyUtil.getScreenSize(activity).x * 0.8);
		window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.getDecorView().setPadding(MyUtil.dip2px(activity, 10), 0, MyUtil.dip2px(activity, 10), 0);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.add_picture_button) {
			// Saves typed quantities before the dialog opens, so the list can be redrawn later
			// without losing them.
			tempSaveCollectItemListData();
			if (getRemarkItemModelList().size() < REMARK_IMAGE_LIMIT) {
				// This fragment is passed as both button listeners, and this method tells them
				// apart by the camera_button and choose_image_button ids.
				showAddPictureDialog(mActivity, getDialog(), this, this);
			} else {
				MyUtil.showToast(R.string.toast_reach_photo_limit, mActivity);
			}
		}
		else if (viewId == R.id.confirm_button) {
			// Proceeds only when every collected quantity is filled. The remark list is stored
			// as-is, so it is null if no photo result has arrived yet.
			if (saveCollectItemListData()) {
				Bundle args = new Bundle();
				args.putParcelable("KEY_DELIVERY_MODEL", mDeliveryModel);
				args.putParcelableArrayList(KEY_DELIVERY_ITEM_LIST, mDeliveryListModelList);
				args.putParcelableArrayList(KEY_COLLECTED_ITEM_LIST, mCollectItemModelList);
				args.putParcelableArrayList(KEY_REMARK_ITEM_LIST, mRemarkItemModelList);
				args.putString(KEY_REMARK, mRemarkEditText.getText().toString());
				DeliverySubmitFragment deliverySubmitFragment = new DeliverySubmitFragment();
				// Forwards this fragment's target and request code, so the submit screen reports
				// to whoever opened this one.
				deliverySubmitFragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());
				fragmentTransaction(deliverySubmitFragment, args, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
			}
		}
		else if (viewId == R.id.add_collect_item_button) {
			tempSaveCollectItemListData();
			showAddCollectItemDialog(mActivity, getDialog());
		}
		else if (viewId == R.id.camera_button) {
			// Closes the add-picture dialog before the permission request or the camera starts.
			getDialog().dismiss();
			if (PermissionUtils.checkPermission(mContext, Manifest.permission.CAMERA)) {
				startCamera();
			} else {
				requestCameraPermission();
			}
		}
		else if (viewId == R.id.choose_image_button) {
			startGallery();
		}
	}

	private void requestCameraPermission() {
		// The launcher is set in onViewCreated, and this guard keeps a call made before then from
		// doing anything.
		if (mRequestPermissionLauncher != null) {
			mRequestPermissionLauncher.launch(Manifest.permission.CAMERA);
		}
	}

	private void startCamera() {
		// The file is appended before launching so the TakePicture callback can find it as the
		// last entry. The authority must match the FileProvider the app declares.
		File tempFile = MyUtil.createTempPhoto();
		if (tempFile != null) {
			getPhotoFileList().add(tempFile);
			Uri fileUri = FileProvider.getUriForFile(mContext, "com.dortafen.edelivery.fileprovider", tempFile);
			if (mCameraLauncher != null) {
				mCameraLauncher.launch(fileUri);
			} else {
				// With no launcher, this call only registers the launchers and does not open the
				// camera.
				registerCameraAndPickImage();
			}
		}
		// Dismissed whether or not the camera started, including when no temp file could be made.
		getDialog().dismiss();
	}

	private void startGallery() {
		if (mImageLauncher != null) {
			// Filters the picker to images of any type.
			mImageLauncher.launch("image/*");
		} else {
			registerCameraAndPickImage();
		}
		getDialog().dismiss();
	}

	/**
	 * Enter appends a collect item with id -1 and keeps the dialog open for further items. Only
	 * the close button hides the keyboard and dismisses it.
	 */
	public void showAddCollectItemDialog(final AppCompatActivity activity, final Dialog dialog) {
		dialog.setContentView(R.layout.dialog_collect_item);

        final EditText itemNameEditText = dialog.findViewById(R.id.item_name_edittext);
        final EditText itemQuantityEditText = dialog.findViewById(R.id.item_quantity_edittext);
        ImageView closeButton = dialog.findViewById(R.id.close_button);
		Button enterButton = dialog.findViewById(R.id.enter_button);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int viewId = view.getId();
				if (viewId == R.id.enter_button) {
					String itemName = itemNameEditText.getText().toString();
					String itemQuantity = itemQuantityEditText.getText().toString();
					// Both fields must be non-empty, and the name is checked first.
					if (MyUtil.isEmpty(itemName))
						MyUtil.showToast(R.string.toast_item_name, mContext);
					else if (MyUtil.isEmpty(itemQuantity))
						MyUtil.showToast(R.string.toast_item_quantity, mContext);
					else {
						CollectItemModel collectItemModel = new CollectItemModel();
						collectItemModel.setCollectItemID(-1);
						collectItemModel.setItemName(itemName);
						// Normalises the quantity through parseInt, so "007" is stored as "7".
						collectItemModel.setItemQuantity(String.valueOf(Integer.parseInt(itemQuantity)));
						mCollectItemModelList.add(collectItemModel);
						// The transition is attached just before the list is redrawn, so the new
						// row animates in.
						mCollectItemListView.setLayoutTransition(mCollectItemListViewLayoutTransition);
						mCollectItemListView.notifyItemAddedOrRemoved();
					}
				}
				else if (viewId == R.id.close_button) {
					MyUtil.hideKeyboardInDialog(activity, dialog);
					dialog.dismiss();
				}
			}
		};

		closeButton.setOnClickListener(onClickListener);
		enterButton.setOnClickListener(onClickListener);

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int screenWidth = (int) (MyUtil.getScreenSize(activity).x * 0.8);
		window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.getDecorView().setPadding(MyUtil.dip2px(activity, 10), 0, MyUtil.dip2px(activity, 10), 0);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Offers camera or gallery through the caller's listeners. Only the close button dismisses it.
	 */
	public void showAddPictureDialog(final AppCompatActivity activity, final Dialog dialog, View.OnClickListener cameraOnClickListener, View.OnClickListener chooseImageOnClickListener) {
		dialog.setContentView(R.layout.dialog_add_picture);

        ImageView closeButton = dialog.findViewById(R.id.close_button);
        Button cameraButton = dialog.findViewById(R.id.camera_button);
        Button chooseImageButton = dialog.findViewById(R.id.choose_image_button);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cameraButton.setOnClickListener(cameraOnClickListener);
		chooseImageButton.setOnClickListener(chooseImageOnClickListener);

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int screenWidth = (int) (MyUtil.getScreenSize(activity).x * 0.8);
		window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.getDecorView().setPadding(MyUtil.dip2px(activity, 10), 0, MyUtil.dip2px(activity, 10), 0);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void OnRemarkItemDeleteButtonClickListener(int position) {
		// Removes by adapter position. The counter shows the remaining count, or is cleared when
		// none are left.
		mRemarkItemModelList.remove(position);
		mRemarkItemAdapter.notifyDataSetChanged();
		if (mRemarkItemModelList.size() > 0) {
			mRemarkImageNumber.setText(String.format(getString(R.string.attach_image_number), mRemarkItemModelList.size()));
		}
		else {
			mRemarkImageNumber.setText(null);
		}
	}

	@Override
	public void onItemClick(View parent, View view, int position, long id) {
		Intent intent = new Intent(mActivity, ChooseImageActivity.class);
		intent.putExtra("FLAG_PHOTO_SELECTED_INDEX", position);
		intent.putParcelableArrayListExtra("FLAG_REMARK_ITEM_MODEL_LIST", getRemarkItemModelList());
		startActivityForResult(intent, REQUEST_EDIT_PHOTO_REMARK);
	}

	@Override
	public void onItemLongClick(View parent, View view, final int position, long id) {
		// Only items added on this screen (id -1) can be deleted, and long presses on loaded items
		// do nothing. The transition is removed so the row disappears without animation.
		if (mCollectItemModelList.get(position).getCollectItemID() == -1) {
			tempSaveCollectItemListData();
			mCollectItemListView.setLayoutTransition(null);
			EDeliveryUtils.showDefaultDialog(mActivity,
											 getDialog(),
											 getString(R.string.dialog_confirm_delete),
											 R.string.confirm_button, new View.OnClickListener() {
												 @Override
												 public void onClick(View view) {
													 // Uses the position captured at the long press to
													 // remove the item from the shared list before
													 // redrawing.
													 mCollectItemModelList.remove(position);
													 mCollectItemListView.notifyItemAddedOrRemoved();
													 getDialog().dismiss();
												 }
											 },
											 R.string.cancel_button,
											 new View.OnClickListener() {
												 @Override
												 public void onClick(View view) {
													 getDialog().dismiss();
												 }
											 });
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Called on every result, before the request code is checked.
		mActivity.changeLanguageBySetting(false);
		switch (requestCode) {

			case REQUEST_EDIT_PHOTO_REMARK:
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<RemarkItemModel> combinedList = data.getParcelableArrayListExtra("FLAG_REMARK_ITEM_MODEL_LIST");
					// Only a non-empty list replaces the remarks. A null or empty result leaves
					// the current photos and the counter unchanged.
					if (combinedList != null && combinedList.size() > 0) {
						getRemarkItemModelList().clear();
						getRemarkItemModelList().addAll(combinedList);
						// The adapter is created on the first non-empty result and reused after
						// that.
						if (mRemarkItemAdapter == null) {
							mRemarkItemAdapter = new RemarkItemAdapter(mContext, getRemarkItemModelList(), this);
							mRemarkItemListView.setAdapter(mRemarkItemAdapter);
						} else {
							mRemarkItemAdapter.notifyDataSetChanged();
						}
						mRemarkImageNumber.setText(String.format(getString(R.string.attach_image_number), mRemarkItemModelList.size()));
					}
				}
				break;

		}
	}
}
