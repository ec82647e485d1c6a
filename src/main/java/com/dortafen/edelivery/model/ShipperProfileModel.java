/*
 * Holds one shipper's profile as stored in csl_shipper_profile: ID, name, code, logo ID, and the
 * locked and status values kept as plain ints. The fields are package-private, so other classes in
 * the model package can read them directly.
 */
package com.dortafen.edelivery.model;

public class ShipperProfileModel {

    int shipperID;
    String shipperName;
    String shipperCode;
    int logoID;
    int locked;
    int status;

    public int getShipperID() {
        return shipperID;
    }

    public void setShipperID(int shipperID) {
        this.shipperID = shipperID;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public String getShipperCode() {
        return shipperCode;
    }

    public void setShipperCode(String shipperCode) {
        this.shipperCode = shipperCode;
    }

    public int getLogoID() {
        return logoID;
    }

    public void setLogoID(int logoID) {
        this.logoID = logoID;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
