/*
 * Holds one entry of an order's status history, mirroring a csl_order_status row. It records the
 * remark, the original and target runners, the from and to status, kind, type and date. The date
 * is kept as a string, like the table's TEXT column.
 */
package com.dortafen.edelivery.model;

public class StatusHistoryModel {

    /**
     * Together with sequence, this identifies the entry, matching the table's composite primary
     * key.
     */
    int orderID;
    int sequence;
    String remark;
    String originalRunner;
    String toRunner;
    int fromStatus;
    int toStatus;
    int kind;
    int type;
    String date;

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOriginalRunner(String originalRunner) {
        this.originalRunner = originalRunner;
    }

    public void setToRunner(String toRunner) {
        this.toRunner = toRunner;
    }

    public void setFromStatus(int fromStatus) {
        this.fromStatus = fromStatus;
    }

    public int getToStatus() {
        return toStatus;
    }

    public void setToStatus(int toStatus) {
        this.toStatus = toStatus;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
