package com.dortafen.edelivery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.dortafen.cms.CmsServer;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.network.VolleyModule;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

// Helpers the tests share: fresh singletons for each test's new application, and waiting on the main looper
public final class TestSupport {

    private TestSupport() {
    }

    // A fresh CMS stand-in on a free port, with the app pointed at it
    public static CmsServer startServer() throws Exception {
        CmsServer server = new CmsServer(0);
        server.start();
        System.setProperty("edelivery.server", server.getURL());
        return server;
    }

    public static void resetSingletons() throws Exception {
        setStatic(DatabaseOperation.class, "mDatabaseOperation", null);
        setStatic(DatabaseOperation.class, "mDatabaseHelper", null);
        setStatic(VolleyModule.class, "mModuleInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
    }

    // The host's part of an app start that Robolectric leaves out: the manifest's start-up provider
    public static void startProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dortafen.edelivery.androidx-startup");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // Runs the main looper until the condition holds, for at most ten seconds
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
