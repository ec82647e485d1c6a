/*
 * Loads a photo into an ImageView and caches the encrypted payload in a file. doInBackground reads
 * the cached file if it exists; otherwise it first writes the payload from the Obtainphoto
 * response into the file. In both cases it then decrypts, converts and compresses the data into
 * the bitmap field. onPostExecute shows that bitmap on the UI thread only when the background step
 * returned true.
 */
package com.dortafen.edelivery.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dortafen.edelivery.APIModel.Obtainphoto;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PhotoUtil;

import java.io.File;
import java.io.FileWriter;

public class ObatinphotoTask extends AsyncTask<Void, Void, Boolean> {


    private Context context;
    private Obtainphoto obtainphoto;
    private File photoFile;
    private ImageView imageView;
    private Bitmap bitmap;

    public ObatinphotoTask(Context context, Obtainphoto obtainphoto, File photoFile, ImageView imageView){
        this.context = context;
        this.obtainphoto = obtainphoto;
        this.photoFile = photoFile;
        this.imageView = imageView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try{

            // When the file exists, obtainphoto's payload is not read at all.
            if(photoFile.exists()){

                bitmap = PhotoUtil.imageCompress(PhotoUtil.convertStringToBitmap(AESHelper.decrypt(MyUtil.readFile(photoFile))));

            } else{

                photoFile.createNewFile();


                // the cached file keeps the photo data still encrypted
                try (FileWriter writer = new FileWriter(photoFile)) {
                    writer.write(obtainphoto.getPH());
                }

                // Decoding happens after the write, so a payload that fails to decode has already
                // been cached and is then removed by the catch below.
                bitmap = PhotoUtil.imageCompress(PhotoUtil.convertStringToBitmap(AESHelper.decrypt(obtainphoto.getPH())));
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
            // a cached file that cannot be read is fetched again next time
            photoFile.delete();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if(aBoolean){
            // The tag records which file the displayed bitmap came from.
            imageView.setTag(photoFile.getAbsolutePath());
            imageView.setImageBitmap(bitmap);
        }
    }
}
