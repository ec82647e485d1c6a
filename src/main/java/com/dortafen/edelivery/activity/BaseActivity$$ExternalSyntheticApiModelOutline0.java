package com.dortafen.edelivery.activity;

import android.app.NotificationChannel;

public final /* synthetic */ class BaseActivity$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ void m() {
    }
}
