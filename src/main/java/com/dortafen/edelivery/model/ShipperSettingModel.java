/*
 * Carries one shipper's settings as a mutable bean: a shipper id, a maximum attempt count, and a
 * pick-up and a return password, each password paired with an int enable flag. The accessors only
 * read and write fields, with no checks or conversion.
 */
package com.dortafen.edelivery.model;

public class ShipperSettingModel {
    /**
     * Fields are package-private, so classes in this package can read or change them without the
     * setters.
     */
    int shipperID;
    int maximumAttempt;
    /**
     * Kept as an int rather than a boolean, and this class puts no range on it.
     */
    int pickUpPasswordEnable;
    String pickUpPassword;
    int returnPasswordEnable;
    String returnPassword;

    public int getShipperID() {
        return shipperID;
    }

    public void setShipperID(int shipperID) {
        this.shipperID = shipperID;
    }

    public int getMaximumAttempt() {
        return maximumAttempt;
    }

    public void setMaximumAttempt(int maximumAttempt) {
        this.maximumAttempt = maximumAttempt;
    }

    public int getPickUpPasswordEnable() {
        return pickUpPasswordEnable;
    }

    public void setPickUpPasswordEnable(int pickUpPasswordEnable) {
        this.pickUpPasswordEnable = pickUpPasswordEnable;
    }

    public String getPickUpPassword() {
        return pickUpPassword;
    }

    public void setPickUpPassword(String pickUpPassword) {
        this.pickUpPassword = pickUpPassword;
    }

    public int getReturnPasswordEnable() {
        return returnPasswordEnable;
    }

    public void setReturnPasswordEnable(int returnPasswordEnable) {
        this.returnPasswordEnable = returnPasswordEnable;
    }

    public String getReturnPassword() {
        return returnPassword;
    }

    public void setReturnPassword(String returnPassword) {
        this.returnPassword = returnPassword;
    }
}
