/*
 * Holds one return photo entry for an order, with the fields of a csl_order_return_photo row.
 * Order ID and photo ID together form that table's key; the description and status complete it.
 */
package com.dortafen.edelivery.model;

public class SummaryRemarkItemModel {

    int orderID;
    int photoID;
    String description;
    int status;

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getPhotoID() {
        return photoID;
    }

    public void setPhotoID(int photoID) {
        this.photoID = photoID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
