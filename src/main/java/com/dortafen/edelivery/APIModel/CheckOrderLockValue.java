/*
 * Holds Result, EMsg, orderID, LKV and SECT for one order. Only orderID can be set through this
 * class; the other fields stay 0 or null unless they are filled by other means.
 */
package com.dortafen.edelivery.APIModel;

public class CheckOrderLockValue {
    private int Result;
    private String EMsg;
    private int orderID;
    private int LKV;
    private String SECT;

    public int getResult() {
        return Result;
    }

    public String getEMsg() {
        return EMsg;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getOrderID() {
        return orderID;
    }

    public int getLKV() {
        return LKV;
    }

    public String getSECT() {
        return SECT;
    }
}
