/*
 * Keeps two durations in milliseconds, each defaulting to five minutes. The setters take whole
 * minutes and scale them, for example 5 gives 5 * 60 * 1000 = 300000.
 */
package com.dortafen.edelivery.model;

public class SystemSettingModel {
    private long offlineTime = 5 * 60 * 1000;
    private long acknowledgePeriod = 5 * 60 * 1000;

    public long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(int minute) {
        this.offlineTime = minute * 60 * 1000;
    }

    public long getAcknowledgePeriod() {
        return acknowledgePeriod;
    }

    public void setAcknowledgePeriod(int minute) {
        this.acknowledgePeriod = minute * 60 * 1000;
    }
}
