/*
 * Holds the courier record stored in csl_user. LoginActivity reads the user ID and verify code
 * from it and encrypts both into the order update request. The idle period settings are ints
 * rather than booleans, matching their INTEGER columns.
 */
package com.dortafen.edelivery.model;

public class UserModel {

    /**
     * Corresponds to the table's id column, which is its primary key.
     */
    int userID;
    /**
     * Sent back to the server, encrypted, under the key VC when orders are updated.
     */
    String verifyCode;
    int courierID;
    String firstName;
    String lastName;
    int courierLogoID;
    int requireIdlePeriodPassword;
    int allowIdlePeriod;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public int getCourierID() {
        return courierID;
    }

    public void setCourierID(int courierID) {
        this.courierID = courierID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getCourierLogoID() {
        return courierLogoID;
    }

    public void setCourierLogoID(int courierLogoID) {
        this.courierLogoID = courierLogoID;
    }

    public int getRequireIdlePeriodPassword() {
        return requireIdlePeriodPassword;
    }

    public void setRequireIdlePeriodPassword(int requireIdlePeriodPassword) {
        this.requireIdlePeriodPassword = requireIdlePeriodPassword;
    }

    public int getAllowIdlePeriod() {
        return allowIdlePeriod;
    }

    public void setAllowIdlePeriod(int allowIdlePeriod) {
        this.allowIdlePeriod = allowIdlePeriod;
    }
}
