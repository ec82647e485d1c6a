/*
 * Holds one queued API call: an ID, the owning user, an API number, its content and its creation
 * time. These are the columns of the csl_api_queue table apart from priority.
 */
package com.dortafen.edelivery.model;

public class AutoSubmitModel {

    int ID;
    int userID;
    int apiID;
    String content;
    String createTime;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getApiID() {
        return apiID;
    }

    public void setApiID(int apiID) {
        this.apiID = apiID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
