package com.dortafen.edelivery.workers;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class WorkerManager {

    // Registers the device's push token with the CMS server once the network is up
    public static void startRegisterJob(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RegisterTokenWorker.class)
                .setConstraints(constraints)
                .build();
        // Each call enqueues one more request. Nothing here replaces or merges with an earlier one
        // that is still waiting for the network.
        WorkManager.getInstance(context).enqueue(request);
    }
}
