/*
 * Holds a Result code, an EMsg text and a PH string. Unlike the sibling classes with Result and
 * EMsg, every field here has both a getter and a setter.
 */
package com.dortafen.edelivery.APIModel;

public class Obtainphoto {

    private int Result;
    private String EMsg;
    private String PH;

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public String getEMsg() {
        return EMsg;
    }

    public void setEMsg(String EMsg) {
        this.EMsg = EMsg;
    }

    public String getPH() {
        return PH;
    }

    public void setPH(String PH) {
        this.PH = PH;
    }
}
