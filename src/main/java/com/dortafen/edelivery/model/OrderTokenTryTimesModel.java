/*
 * Holds how many times a token has been tried for one order, mirroring a csl_order_token_try_times
 * row. The count starts at zero until set.
 */
package com.dortafen.edelivery.model;

public class OrderTokenTryTimesModel {

    int orderID;
    String token;
    int tokenTryTimes = 0;

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTokenTryTimes() {
        return tokenTryTimes;
    }

    public void setTokenTryTimes(int tokenTryTimes) {
        this.tokenTryTimes = tokenTryTimes;
    }
}
