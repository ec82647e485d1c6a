/*
 * Checks the shipper lock value through DatabaseOperation on a background thread and reports back
 * on the UI thread through VolleyCallback under request code 13.
 */
package com.dortafen.edelivery.network;

import android.content.Context;
import android.os.AsyncTask;

import com.dortafen.edelivery.APIModel.CheckShipperLockValue;
import com.dortafen.edelivery.databases.DatabaseOperation;

public class CheckShipperLockValueTask extends AsyncTask<Void, Void, Boolean> {

    Context context;
    CheckShipperLockValue checkShipperLockValue;
    VolleyModule.VolleyCallback interfaces;

    public CheckShipperLockValueTask (Context context, CheckShipperLockValue checkShipperLockValue, VolleyModule.VolleyCallback interfaces) {
        this.context = context;
        this.checkShipperLockValue = checkShipperLockValue;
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
            databaseOperation.checkShipperLockValue(checkShipperLockValue);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Success and failure both arrive through onVolleySuccess, so the listener must inspect
        // the second argument, RESULT_OK or RESULT_ERROR, to tell them apart.
        if (aBoolean) {
            interfaces.onVolleySuccess(13, VolleyModule.RESULT_OK);
        } else {
            interfaces.onVolleySuccess(13, VolleyModule.RESULT_ERROR);
        }
    }
}
