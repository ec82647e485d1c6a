/*
 * Lets the user gather up to 30 photos from the camera or gallery, attach a remark to each, and
 * return them as a list of RemarkItemModel. Creation registers the result launchers, builds the
 * views, and then loads the intent extras in a posted runnable. Camera and gallery results go
 * through addNewImage, which appends a model and selects it. Thumbnail clicks and the edit
 * screen's result also act on mCurrentSelectedIndex, which a text watcher uses to store typed
 * remarks. The enter button returns the list with RESULT_OK, while back returns RESULT_CANCELED
 * with no data.
 */
package com.dortafen.edelivery.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.adapter.ThumbnailRecyclerViewAdapter;
import com.dortafen.edelivery.model.RemarkItemModel;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PermissionUtils;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the edit and enter buttons and for the add-picture dialog's
 * buttons, and receives the thumbnail adapter's callbacks, so every user action ends up in this
 * class.
 */
public class ChooseImageActivity extends BaseActivity implements View.OnClickListener, ThumbnailRecyclerViewAdapter.OnThumbnailImageListClickListener {
    public static final String FLAG_REMARK_ITEM_MODEL = "FLAG_REMARK_ITEM_MODEL";//used by EditImageActivity
    /**
     * Key for the model list, read from the starting intent and written into the result intent
     * under the same name.
     */
    public static final String FLAG_REMARK_ITEM_MODEL_LIST = "FLAG_REMARK_ITEM_MODEL_LIST";
    /**
     * Absolute path of a new photo to append on open; when present, FLAG_PHOTO_SELECTED_INDEX is
     * ignored.
     */
    public static final String FLAG_PHOTO_FILE_NAME = "FLAG_PHOTO_FILE_NAME";
    public static final String FLAG_PHOTO_SELECTED_INDEX = "FLAG_PHOTO_SELECTED_INDEX";
    private TextView mEditButton;
    private EditText mRemarkEditText;
    private Button mRemarkEnterButton;
    private ImageView mDisplayImageView;
    private RecyclerView mThumbnailRecyclerView;
    private ThumbnailRecyclerViewAdapter mThumbnailRecyclerViewAdapter;
    /**
     * Index into mRemarkItemModelList shared by the display image, the remark field, the text
     * watcher, the edit button and the edit result; it must point at an existing item whenever any
     * of these run.
     */
    private int mCurrentSelectedIndex = 0;
    private ArrayList<RemarkItemModel> mRemarkItemModelList;
    /**
     * Temporary files created for camera and gallery images; the camera callback treats the last
     * entry as the file just written.
     */
    private List<File> mPhotoFileList;
    private Dialog mDialog;
    private ActivityResultLauncher<Uri> mCameraLauncher;
    private ActivityResultLauncher<String> mImageLauncher;
    private ActivityResultLauncher<String> mRequestPermissionLauncher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_choose_image);
        //init toolbar
        setToolbar(findViewById(R.id.toolbar), NavigationButtonType.TYPE_BACK);
        //click back button
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // AndroidX requires launchers to be registered before the activity reaches STARTED, so
        // this runs during creation ahead of any launch.
        registerCameraAndPickImage();
        initView();
        initData();
    }

    private void registerCameraAndPickImage() {
        // TakePicture reports true once the camera has written to the Uri from startCamera; that
        // file was appended last to the photo list, so its path is read from the final entry.
        mCameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), result -> {
            if(result){
                String photoFilePath = null;
                if (getPhotoFileList().size() > 0) {
                    photoFilePath = getPhotoFileList().get(getPhotoFileList().size() - 1).getAbsolutePath();
                }
                if (photoFilePath != null){
                    addNewImage(photoFilePath);
                }
            }
        });
        mImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                // GetContent delivers null when the user backs out of the picker, and then nothing
                // is added.
                if (result != null) {
                    handleImagePicker(result);
                }
            }
        });
        mRequestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean result) {
                        if (result) {
                            //if user granted the permission, then start camera
                            startCamera();
                        }else {
                            final String[] permission = {Manifest.permission.CAMERA};
                            // must need camera permission to use
                            PermissionUtils.showPermissionDeniedDialog(ChooseImageActivity.this, permission, (dialogInterface, i) -> {
                                // A package: Uri opens this app's details page in system settings,
                                // where the user can grant the camera permission manually.
                                Uri uri = Uri.parse("package:"+getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,uri);
                                startActivity(intent);
                            }, (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                            });
                        }
                    }
                });
    }

    /**
     * Copies the picked content into a new local temp file, so the model holds a plain file path
     * instead of the content Uri; if no temp file can be created, the pick is dropped.
     */
    private void handleImagePicker(Uri uri) {
        //get return photo file path
        File photoFile = MyUtil.createTempPhoto();
        if (photoFile != null) {
            getPhotoFileList().add(photoFile);
            MyUtil.copyFile(uri, photoFile, this);
            String pickImageFilePath = photoFile.getAbsolutePath();
            addNewImage(pickImageFilePath);
        }
    }

    //init view widget
    private void initView() {
        //edit button
        mEditButton = findViewById(R.id.edit_button);
        mEditButton.setOnClickListener(this);
        //remark editext
        mRemarkEditText = findViewById(R.id.choose_image_remark_edittext);
        //enter button
        mRemarkEnterButton = findViewById(R.id.remark_enter_button);
        mRemarkEnterButton.setOnClickListener(this);
        //show select image
        mDisplayImageView = findViewById(R.id.display_imageview);
        //thumbnails of the chosen images
        mThumbnailRecyclerView = findViewById(R.id.thumbnail_recyclerview);
        // RecyclerView has no divider by default
        final VerticalDividerItemDecoration dividerItemDecoration = new VerticalDividerItemDecoration.Builder(this)
                //transparent
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.recycler_view_divider_line_size)
                .build();
        // set divider
        mThumbnailRecyclerView.addItemDecoration(dividerItemDecoration);
        //1. layout manager
        mThumbnailRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        //2. adapter: set adapter in initData
    }

    /**
     * The adapter wraps this same list object, so later adds and remark edits show up after a
     * notify call, with no new adapter needed.
     */
    private void initData() {
        //remark picture list
        mRemarkItemModelList = new ArrayList<>();
        //creat recyclerview adapter
        mThumbnailRecyclerViewAdapter = new ThumbnailRecyclerViewAdapter(this, mRemarkItemModelList, this);
        mThumbnailRecyclerView.setAdapter(mThumbnailRecyclerViewAdapter);

        //read the intent and show the image once mDisplayImageView has been laid out
        mDisplayImageView.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                String photoFilePath = intent.getStringExtra(FLAG_PHOTO_FILE_NAME);
                //remark edittext index
                int currentItemIndex = intent.getIntExtra(FLAG_PHOTO_SELECTED_INDEX, 0);
                /* get the list of remarks and images */
                @SuppressWarnings("unchecked") ArrayList<RemarkItemModel> remarkItemModelList =
                        intent.getParcelableArrayListExtra(FLAG_REMARK_ITEM_MODEL_LIST);
                // The starting intent must carry the list extra, since addAll throws
                // NullPointerException on a null list.
                mRemarkItemModelList.addAll(remarkItemModelList);
                //update screen size
                if(RemarkItemModel.getScreenSize() == null) {
                    RemarkItemModel.setScreenSize(MyUtil.getScreenSize(ChooseImageActivity.this));
                }
                //show selected photo: 1. new photo file; 2. previously selected item
                if (photoFilePath != null) {
                    addNewImage(photoFilePath);
                }else{
                    // Without a new photo, the index extra must be valid for the supplied list, or
                    // the get calls below throw.
                    mCurrentSelectedIndex = currentItemIndex;
                    mThumbnailRecyclerViewAdapter.notifyDataSetChanged();
                    //scroll to the item
                    mThumbnailRecyclerView.scrollToPosition(mCurrentSelectedIndex);
                    mDisplayImageView.setImageBitmap(mRemarkItemModelList.get(mCurrentSelectedIndex).getRemarkBitmap());
                    mRemarkEditText.setText(mRemarkItemModelList.get(mCurrentSelectedIndex).getRemark());
                }
                //update remark model list
                mRemarkEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Later setText calls also fire this callback, so callers must update
                        // mCurrentSelectedIndex before changing the field's text, or the text
                        // lands on the previous item.
                        mRemarkItemModelList.get(mCurrentSelectedIndex).setRemark(s.toString());
                    }
                });
            }
        });
    }

    /**
     * Appends a model for the given file and makes it current; for a list of 2 items, the new one
     * goes to index 2 and mCurrentSelectedIndex becomes 2.
     */
    private void addNewImage(String photoFilePath) {
        RemarkItemModel remarkItemModel = new RemarkItemModel();
        remarkItemModel.setBitmapFilePath(photoFilePath);
        //set selected image
        mDisplayImageView.setImageBitmap(remarkItemModel.getRemarkBitmap());
        //add the image into recyclerview
        mRemarkItemModelList.add(mRemarkItemModelList.size(), remarkItemModel);
        //update currently selected index
        mCurrentSelectedIndex = mRemarkItemModelList.size() - 1;
        //clear remark
        mRemarkEditText.setText("");
        //refresh list
        mThumbnailRecyclerViewAdapter.notifyDataSetChanged();
        //scroll to position
        mThumbnailRecyclerView.scrollToPosition(mRemarkItemModelList.size());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.edit_button){
            Intent intent = new Intent(this,EditImageActivity.class);
            //pass RemarkItemModel
            intent.putExtra(FLAG_REMARK_ITEM_MODEL,mRemarkItemModelList.get(mCurrentSelectedIndex));
            // Request code 3 is the value onActivityResult checks to refresh the edited item.
            startActivityForResult(intent,3);                     // 3: EDIT_IMAGE
        }else if(id == R.id.remark_enter_button){
            //hide keyboard for EditText
            MyUtil.hideKeyboard(this);
            //return the remark list
            Intent intent = new Intent();
            //pass RemarkItemModel list
            intent.putParcelableArrayListExtra(FLAG_REMARK_ITEM_MODEL_LIST, mRemarkItemModelList);
            setResult(Activity.RESULT_OK,intent);
            finish();
        } else if (id == R.id.camera_button) {
            // The camera and gallery buttons belong to the add-picture dialog, which routes them
            // here because showAddPictureDialog receives this activity as both listeners.
            getDialog().dismiss();
            //check if have camera permission
            if(PermissionUtils.checkPermission(this,Manifest.permission.CAMERA)){
                //camera permission has been granted
                startCamera();
            }else{
                //request camera permission
                requestCameraPermission();
            }
        } else if (id == R.id.choose_image_button) {
            getDialog().dismiss();
            //auto open file chooser
            startGallery();
        }
    }

    /* invoke instance mRequestPermissionLauncher */
    private void requestCameraPermission() {
        if(mRequestPermissionLauncher != null){
            mRequestPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Fills the given dialog with the add-picture layout and wires its three buttons, then sizes
     * its window. Width is 80% of the screen, so a 1080 px screen gives 864 px, and height wraps
     * the content. Side padding of 10 dp keeps it off the screen edges on small displays. Since
     * the dialog is not cancelable, only its own buttons close it.
     */
    public void showAddPictureDialog(AppCompatActivity activity, Dialog dialog, View.OnClickListener cameraButtonListener, View.OnClickListener imageButtonListener) {
        dialog.setContentView(R.layout.dialog_add_picture);
        //close button
        ImageView closeButton = dialog.findViewById(R.id.close_button);
        //camera and gallery buttons
        Button cameraButton = dialog.findViewById(R.id.camera_button);
        Button imageButton = dialog.findViewById(R.id.choose_image_button);
        //click close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //click camera and gallery buttons
        cameraButton.setOnClickListener(cameraButtonListener);
        imageButton.setOnClickListener(imageButtonListener);

        //window property
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        Point screenSize = MyUtil.getScreenSize(activity);
        lp.width = (int)(screenSize.x*0.8);//80% of screen width
        //self adaption
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(lp.width, lp.height);
        //If the device display size is too small for the dialog size, the dialog cannot be displayed completely.
        //Set margin to avoid blocking the screen
        window.getDecorView().setPadding(MyUtil.dip2px(activity,10),0,MyUtil.dip2px(activity,10),0);
        dialog.setCancelable(false);
        dialog.show();
    }
    private void startCamera() {
        // createTempPhoto may return null, in which case no camera is launched and only the dialog
        // is dismissed.
        File photoFile = MyUtil.createTempPhoto();      //private photo file, used by current app
        if (photoFile != null) {
            //set camera files
            getPhotoFileList().add(photoFile);
            // FileProvider turns the private file into a content Uri the camera app can write to;
            // the authority string must match the provider declared for the app.
            Uri uri = FileProvider.getUriForFile(ChooseImageActivity.this, "com.dortafen.edelivery.fileprovider", photoFile);
            //open camera
            if (mCameraLauncher != null){
                mCameraLauncher.launch(uri);
            }else {
                registerCameraAndPickImage();
            }
        }
        getDialog().dismiss();
    }

    private void startGallery() {
        if (mImageLauncher != null) {
            // The MIME filter limits the picker to images of any format.
            mImageLauncher.launch("image/*");
        }else {
            registerCameraAndPickImage();
        }
        getDialog().dismiss();
    }

    /**
     * Created lazily, so camera and gallery callbacks can append to it without depending on call
     * order.
     */
    public List<File> getPhotoFileList() {
        if (mPhotoFileList == null) {
            mPhotoFileList = new ArrayList<>();
        }
        return mPhotoFileList;
    }

    /**
     * One Dialog instance is created on first use and reused, with showAddPictureDialog resetting
     * its content each time it opens.
     */
    public Dialog getDialog() {
        if(mDialog == null){
            mDialog = new Dialog(this,R.style.generalDialog);
        }
        return mDialog;
    }

    @Override
    public void OnAddImageButtonClick() {
        // Caps the list at 30 items: with 29 models the dialog still opens, and at 30 a toast is
        // shown.
        if(mRemarkItemModelList.size() < 30){
            showAddPictureDialog(this,getDialog(),this, this);
        }else{
            MyUtil.showToast(R.string.toast_reach_photo_limit, this);
        }
    }

    @Override
    public void OnThumbnailImageClick(int position) {
        // The index is set before the remark field's text, so the watcher writes this item's own
        // remark back to it instead of overwriting the previously selected item.
        mCurrentSelectedIndex = position;
        mDisplayImageView.setImageBitmap(mRemarkItemModelList.get(position).getRemarkBitmap());
        mRemarkEditText.setText(mRemarkItemModelList.get(position).getRemark());
        //set remark edittext cursor at the end of the text
        mRemarkEditText.setSelection(mRemarkEditText.length());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //no need for result code; receive result from other activity
        if (requestCode == 3) {     //EDIT_IMAGE
            RemarkItemModel remarkItemModel = mRemarkItemModelList.get(mCurrentSelectedIndex);
            // The edit screen worked on a parceled copy, so the model in this list refreshes its
            // bitmap, and then only its thumbnail is rebound.
            remarkItemModel.refreshBitmap();
            //show selected image
            mDisplayImageView.setImageBitmap(remarkItemModel.getRemarkBitmap());
            //refresh list
            mThumbnailRecyclerViewAdapter.notifyItemChanged(mCurrentSelectedIndex);
        }
    }

    @Override
    public void onBackPressed() {
        // Back discards the session: no list is returned, so new images and remark edits are not
        // passed to the caller.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
