/*
 * Passes a VerLog to DatabaseOperation.verLog off the UI thread and reports request code 2 to
 * VolleyCallback. It sends RESULT_OK if verLog returned normally and RESULT_ERROR if it threw.
 */
package com.dortafen.edelivery.network;

import android.content.Context;
import android.os.AsyncTask;

import com.dortafen.edelivery.APIModel.VerLog;
import com.dortafen.edelivery.databases.DatabaseOperation;

public class VerLogTask extends AsyncTask<Void, Void, Boolean> {

    Context context;
    VerLog verLog;
    VolleyModule.VolleyCallback interfaces;

    public VerLogTask (Context context, VerLog verLog, VolleyModule.VolleyCallback interfaces) {
        this.context = context;
        this.verLog = verLog;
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
            databaseOperation.verLog(verLog);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs on the UI thread after doInBackground, so the callback may touch views.
        if (aBoolean) {
            interfaces.onVolleySuccess(2, VolleyModule.RESULT_OK);
        } else {
            interfaces.onVolleySuccess(2, VolleyModule.RESULT_ERROR);
        }
    }
}
