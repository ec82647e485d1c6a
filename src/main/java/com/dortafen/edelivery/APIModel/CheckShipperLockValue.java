/*
 * Holds Result, EMsg, shipperID, LKV and two int/String pairs: EPPU with PWPU, and EPR with PWR.
 * Only shipperID has a setter; the other fields are read-only here and default to 0 or null.
 */
package com.dortafen.edelivery.APIModel;

public class CheckShipperLockValue {
    private int Result;
    private String EMsg;
    private int shipperID;
    private int LKV;
    /**
     * These four fields match ShipperSettingInfo in UpdateOrderInfo by name and type, but that
     * class has LKAV where this one has LKV.
     */
    private int EPPU;
    private String PWPU;
    private int EPR;
    private String PWR;

    public int getResult() {
        return Result;
    }

    public String getEMsg() {
        return EMsg;
    }

    public void setShipperID(int shipperID) {
        this.shipperID = shipperID;
    }

    public int getShipperID() {
        return shipperID;
    }

    public int getLKV() {
        return LKV;
    }

    public int getEPPU() {
        return EPPU;
    }

    public String getPWPU() {
        return PWPU;
    }

    public int getEPR() {
        return EPR;
    }

    public String getPWR() {
        return PWR;
    }
}
