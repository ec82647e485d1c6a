package com.dortafen.edelivery.workers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dortafen.edelivery.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkerManagerTest {

    @Test
    public void enqueuesTheTokenRegistration() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startProviders();
        Context context = RuntimeEnvironment.getApplication();
        WorkerManager.startRegisterJob(context);

        List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosByTag(RegisterTokenWorker.class.getName()).get();
        assertEquals(1, works.size());
    }
}
