/*
 * Runs the order lock value check through DatabaseOperation.getDatabaseOperation() off the UI
 * thread, then hands the outcome to a VolleyCallback. doInBackground turns the call into true or
 * false, and onPostExecute maps that to request code 12 with RESULT_OK or RESULT_ERROR.
 */
package com.dortafen.edelivery.network;

import android.content.Context;
import android.os.AsyncTask;

import com.dortafen.edelivery.APIModel.CheckOrderLockValue;
import com.dortafen.edelivery.databases.DatabaseOperation;

public class CheckOrderLockValueTask extends AsyncTask<Void, Void, Boolean> {

    Context context;
    CheckOrderLockValue checkOrderLockValue;
    VolleyModule.VolleyCallback interfaces;

    public CheckOrderLockValueTask (Context context, CheckOrderLockValue checkOrderLockValue, VolleyModule.VolleyCallback interfaces) {
        this.context = context;
        this.checkOrderLockValue = checkOrderLockValue;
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
            databaseOperation.checkOrderLockValue(checkOrderLockValue);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            interfaces.onVolleySuccess(12, VolleyModule.RESULT_OK);
        } else {
            interfaces.onVolleySuccess(12, VolleyModule.RESULT_ERROR);
        }
    }
}
