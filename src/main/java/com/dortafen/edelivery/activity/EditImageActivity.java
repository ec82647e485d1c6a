/*
 * Lets the user draw over a saved remark photo and write the result back to the same file.
 * onCreate takes the RemarkItemModel from the launching intent and loads its image as the
 * DrawingView background. It then wires the brush, undo, reset, save and colour controls. onClick
 * either changes the drawing state or, on save, re-encodes the drawing into the original path and
 * reports RESULT_OK.
 */
package com.dortafen.edelivery.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.model.RemarkItemModel;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.view.DrawingView;

import java.io.FileOutputStream;
import java.io.IOException;

public class EditImageActivity extends BaseActivity implements View.OnClickListener {

    private DrawingView mDrawingView;
    /**
     * Set once in onCreate; its bitmap path is both the image that is loaded and the file that
     * save overwrites.
     */
    private RemarkItemModel mRemarkItemModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        setToolbar(findViewById(R.id.toolbar), NavigationButtonType.TYPE_BACK);
        setToolBarTitle(R.string.edit_image);
        hideToolBarRightButton();
        getToolbar().setNavigationOnClickListener(v -> finish());

        // getParcelableExtra returns null when the extra is absent, so the launcher must pass the
        // model under ChooseImageActivity.FLAG_REMARK_ITEM_MODEL.
        mRemarkItemModel = getIntent().getParcelableExtra(ChooseImageActivity.FLAG_REMARK_ITEM_MODEL);
        mDrawingView = findViewById(R.id.drawing_view);
        mDrawingView.setBackgroundBitmap(BitmapFactory.decodeFile(mRemarkItemModel.getBitmapFilePath()));
        // Starts at the medium size, so the first stroke matches the medium_brush button.
        mDrawingView.setBrushSize(getResources().getInteger(R.integer.medium_size));

        for (int id : new int[]{R.id.small_brush, R.id.medium_brush, R.id.large_brush, R.id.undo_button, R.id.reset_button, R.id.save_button}) {
            findViewById(id).setOnClickListener(this);
        }
        ViewGroup colorLayout = findViewById(R.id.color_layout);
        // Each child of color_layout acts as a colour swatch. Its background must be a
        // ColorDrawable, because the listener casts it and uses its colour as the pen colour.
        for (int i = 0; i < colorLayout.getChildCount(); i++) {
            colorLayout.getChildAt(i).setOnClickListener(
                    v -> mDrawingView.setColor(((ColorDrawable) v.getBackground()).getColor()));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.small_brush) {
            mDrawingView.setBrushSize(getResources().getInteger(R.integer.small_size));
        } else if (id == R.id.medium_brush) {
            mDrawingView.setBrushSize(getResources().getInteger(R.integer.medium_size));
        } else if (id == R.id.large_brush) {
            mDrawingView.setBrushSize(getResources().getInteger(R.integer.large_size));
        } else if (id == R.id.undo_button) {
            mDrawingView.undo();
        } else if (id == R.id.reset_button) {
            mDrawingView.reset();
        } else if (id == R.id.save_button) {
            // Writes JPEG at quality 100 over the source file. Try-with-resources closes the
            // stream even when writing throws.
            try (FileOutputStream outputStream = new FileOutputStream(mRemarkItemModel.getBitmapFilePath())) {
                mDrawingView.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                setResult(Activity.RESULT_OK);
            } catch (IOException e) {
                e.printStackTrace();
                MyUtil.showToast(R.string.error, this);
            }
            // Runs after both success and failure. On failure no result is set, so the caller gets
            // the default cancelled result.
            finish();
        }
    }
}
