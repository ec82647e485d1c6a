/*
 * Holds Result, EMsg and the DT, ID, VC and UInfo strings, with getters only. UInfo is typed
 * String, so getUInfo returns raw text. The nested UserInfo class is a separate shape whose fields
 * are all Strings, including CID, which is an int in the UpdateOrderInfo records.
 */
package com.dortafen.edelivery.APIModel;

public class VerLog {
    private int Result;
    private String EMsg;
    private String DT;
    private String ID;
    private String VC;
    private String UInfo;

    public int getResult() {
        return Result;
    }

    public String getEMsg() {
        return EMsg;
    }

    public String getDT() {
        return DT;
    }

    public String getID() {
        return ID;
    }

    public String getVC() {
        return VC;
    }

    public String getUInfo() {
        return UInfo;
    }

    /**
     * As a non-static inner class, UserInfo needs an enclosing VerLog for each instance.
     */
    public class UserInfo {
        private String CID;
        private String FN;
        private String LN;
        private String CLGID;
        private String IDLR;
        private String IDP;

        public String getCID() {
            return CID;
        }

        public String getFN() {
            return FN;
        }

        public String getLN() {
            return LN;
        }

        public String getCLGID() {
            return CLGID;
        }

        public String getIDLR() {
            return IDLR;
        }

        public String getIDP() {
            return IDP;
        }
    }
}
