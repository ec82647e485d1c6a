/*
 * Saves order info through DatabaseOperation in the background and reports the outcome on the UI
 * thread to VolleyCallback under request code 4. It sends RESULT_OK when updateOrderInfo returned
 * and RESULT_ERROR when it threw.
 */
package com.dortafen.edelivery.network;

import android.content.Context;
import android.os.AsyncTask;

import com.dortafen.edelivery.APIModel.UpdateOrderInfo;
import com.dortafen.edelivery.databases.DatabaseOperation;

public class UpdateOrderInfoTask extends AsyncTask<Void, Void, Boolean> {

    Context context;
    UpdateOrderInfo updateOrderInfo;
    VolleyModule.VolleyCallback interfaces;

    public UpdateOrderInfoTask (Context context, UpdateOrderInfo updateOrderInfo, VolleyModule.VolleyCallback interfaces) {
        this.context = context;
        this.updateOrderInfo = updateOrderInfo;
        this.interfaces = interfaces;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        try {
            databaseOperation.updateOrderInfo(updateOrderInfo);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            // Failure still goes through onVolleySuccess; only the second argument differs.
            interfaces.onVolleySuccess(4, VolleyModule.RESULT_OK);
        } else {
            interfaces.onVolleySuccess(4, VolleyModule.RESULT_ERROR);
        }
    }
}
