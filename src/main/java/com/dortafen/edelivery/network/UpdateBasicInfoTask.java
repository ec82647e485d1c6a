/*
 * Applies basic info through DatabaseOperation on a background thread and then reports request
 * code 1 with RESULT_OK to the callback.
 */
package com.dortafen.edelivery.network;

import android.content.Context;
import android.os.AsyncTask;

import com.dortafen.edelivery.APIModel.UpdateBasicInfo;
import com.dortafen.edelivery.databases.DatabaseOperation;

public class UpdateBasicInfoTask extends AsyncTask<Void, Void, Void> {

    Context context;
    UpdateBasicInfo updateBasicInfo;
    VolleyModule.VolleyCallback interfaces;

    public UpdateBasicInfoTask (Context context, UpdateBasicInfo updateBasicInfo, VolleyModule.VolleyCallback interfaces) {
        this.context = context;
        this.updateBasicInfo = updateBasicInfo;
        this.interfaces = interfaces;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        // There is no try-catch here, so an exception thrown by updateBasicInfo escapes
        // doInBackground. In that case onPostExecute and the callback are not reached, and
        // RESULT_ERROR is never reported.
        databaseOperation.updateBasicInfo(updateBasicInfo);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        interfaces.onVolleySuccess(1, VolleyModule.RESULT_OK);
    }
}
