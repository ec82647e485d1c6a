/*
 * Plain holder, not Parcelable, for one shipper's pickup and return passwords, each with a try
 * counter that starts at 0. The setters store values without checks, so any limit on tries, or any
 * reset, is up to the callers.
 */
package com.dortafen.edelivery.model;

public class ShipperPasswordTryTimesModel {

    /**
     * Fields have package access, so code in this package can change them without going through
     * the setters.
     */
    int shipperID;
    String pickupPassword;
    int pickupPasswordTryTimes = 0;
    String returnPassword;
    int returnPasswordTryTimes = 0;

    public int getShipperID() {
        return shipperID;
    }

    public void setShipperID(int shipperID) {
        this.shipperID = shipperID;
    }

    public String getPickupPassword() {
        return pickupPassword;
    }

    public void setPickupPassword(String pickupPassword) {
        this.pickupPassword = pickupPassword;
    }

    public int getPickupPasswordTryTimes() {
        return pickupPasswordTryTimes;
    }

    public void setPickupPasswordTryTimes(int pickupPasswordTryTimes) {
        this.pickupPasswordTryTimes = pickupPasswordTryTimes;
    }

    public String getReturnPassword() {
        return returnPassword;
    }

    public void setReturnPassword(String returnPassword) {
        this.returnPassword = returnPassword;
    }

    public int getReturnPasswordTryTimes() {
        return returnPasswordTryTimes;
    }

    public void setReturnPasswordTryTimes(int returnPasswordTryTimes) {
        this.returnPasswordTryTimes = returnPasswordTryTimes;
    }
}
