/*
 * Lists remark entries, each an image plus description text. On every bind it builds eight request
 * parameters: API version, encrypted user ID and verify code, device kind, Android ID, encrypted
 * order and photo IDs, and an encrypted "1". It then appends the current time and an MD5 checksum
 * over a base string, that time and an action constant, and passes all of these to VolleyModule,
 * which loads the photo into the row's ImageView. Tapping a row opens SummaryRemarkImageActivity
 * with the ImageView's tag string, but only once the ImageView has a drawable.
 */
package com.dortafen.edelivery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.SummaryRemarkImageActivity;
import com.dortafen.edelivery.model.SummaryRemarkItemModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.Setting;

import java.util.List;

public class SummaryRemarkItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<SummaryRemarkItemModel> mSummaryRemarkItemModelList;
    private LayoutInflater mInflater;
    /**
     * Supplies the user ID and verify code that are encrypted into every image request.
     */
    private UserModel mUserModel;

    private class ViewHolder {
        ImageView remarkImage;
        TextView remark;
    }

    public SummaryRemarkItemAdapter(Context context, List<SummaryRemarkItemModel> summaryRemarkItemModelList,
                                    UserModel userModel) {
        this.mContext = context;
        this.mSummaryRemarkItemModelList = summaryRemarkItemModelList;
        this.mUserModel = userModel;

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.mSummaryRemarkItemModelList == null ? 0 : mSummaryRemarkItemModelList.size();
    }

    @Override
    public SummaryRemarkItemModel getItem(int position) {
        return this.mSummaryRemarkItemModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            v = this.mInflater.inflate(R.layout.cell_item_summary_remark, parent, false);
            holder.remarkImage = v.findViewById(R.id.remark_image);
            holder.remark = v.findViewById(R.id.remark_text);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Get the Summary Remark info of given position
        SummaryRemarkItemModel model = this.mSummaryRemarkItemModelList.get(position);

        // A new request is issued on every bind, including when a recycled row is rebound. Any
        // exception from encryption or checksum building is printed, and the row still gets its
        // description text.
        try {
            String[] params = {Setting.API_VERSION, AESHelper.encrypt(String.valueOf(this.mUserModel.getUserID())),
                    AESHelper.encrypt(String.valueOf(this.mUserModel.getVerifyCode())), Setting.DEVICE_KIND,
                    MyUtil.getAndroidID(this.mContext), AESHelper.encrypt(String.valueOf(model.getOrderID())),
                    AESHelper.encrypt(String.valueOf(model.getPhotoID())), AESHelper.encrypt("1")};
            String currentTime = MyUtil.getCurrentTime();
            String[] checksumParts = {Setting.CC_BASE, currentTime, Setting.CC_Obtainphoto};
            // Append the current time and the MD5 checksum of base, time and action to the parameters
            String md5 = MyUtil.generateMD5(checksumParts);
            // The final array has ten entries: the eight parameters in order, then the time at
            // index 8 and the checksum at index 9. The same time string goes into both the
            // checksum and the request.
            String[] finalParams = {params[0], params[1], params[2], params[3], params[4],
                    params[5], params[6], params[7], currentTime, md5};

            // Asynchronously fetched the image from the server and set it into the ImageView
            VolleyModule.getImageFromServer(this.mContext, model.getOrderID(),
                    "1", model.getOrderID(), model.getPhotoID(),
                    finalParams, Setting.KEY_Obtainphoto_Order,
                    "https://delivery-api.example/cms/mapi/Obtainphoto",
                    holder.remarkImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.remark.setText(model.getDescription());

        // OnClick event of this ListView item
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Find the image at the given position
                ImageView imageView = v.findViewById(R.id.remark_image);
                // If image is found, launch the SummaryRemarkImageActivity to preview the image
                if (imageView.getDrawable() != null) {
                    Intent intent = new Intent(mContext, SummaryRemarkImageActivity.class);
                    String imageFile = (String) imageView.getTag();
                    intent.putExtra("IMAGE_FILE", imageFile);
                    mContext.startActivity(intent);
                }
            }
        });
        return v;
    }
}
