/*
 * Shows a full-screen, zoomable image. It reads the file named by the IMAGE_FILE extra, decrypts
 * its contents with AESHelper, turns the resulting string into a bitmap, and lets
 * PhotoViewAttacher handle pinch zoom. The status bar is painted black, and the close button
 * finishes the activity.
 */
package com.dortafen.edelivery.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PhotoUtil;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

public class SummaryRemarkImageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private ImageView mCloseButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_remark_image);
        initView();
        initWindows();
    }

    private void initView(){
        mImageView = findViewById(R.id.menu_imageview);
        mCloseButton = findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(this);
        String imageFileName = getIntent().getStringExtra("IMAGE_FILE");

        // Any failure while reading, decrypting or decoding is only printed; the image stays empty
        // but zoom is still attached.
        try{
            mImageView.setImageBitmap(PhotoUtil.convertStringToBitmap(AESHelper.decrypt(MyUtil.readFile(imageFileName))));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The attacher is created after the bitmap is set and starts fitted to the centre of the
        // view.
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void initWindows(){
        Window window = getWindow();
        // setStatusBarColor only takes effect while this window flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_button) {
            finish();
        }
    }
}
