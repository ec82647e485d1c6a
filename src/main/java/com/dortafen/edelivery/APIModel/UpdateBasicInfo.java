/*
 * Holds a Result code, EMsg text, a DT string, the CV values and three count/list pairs: DNo with
 * DRec of DistrictRecord, SNo with SRec of SettingRecord, and SSNo with SSRec of StatusRecord.
 * Every field is private and has only a getter, so values stay 0 or null unless filled by other
 * means. Each count is its own int and is not computed from its list.
 */
package com.dortafen.edelivery.APIModel;

import java.util.List;

public class UpdateBasicInfo {
    private int Result;
    private String EMsg;
    private String DT;
    private int CVR;
    private String CVFU;
    private String CVV;
    private String CVPM;
    private String CVDL;
    private int DNo;
    /**
     * getDRec returns this same List object, not a copy, so a caller's changes to it show up here.
     * It is null if the list was never filled.
     */
    private List<DistrictRecord> DRec;
    private int SNo;
    private List<SettingRecord> SRec;
    /**
     * SSNo and SSRec share their names with fields in UpdateOrderInfo, but there SSRec holds
     * ShipperSettingInfo rather than StatusRecord, so code that reads both must keep them apart.
     */
    private int SSNo;
    private List<StatusRecord> SSRec;


    public int getResult() {
        return Result;
    }

    public String getEMsg() {
        return EMsg;
    }

    public String getDT() {
        return DT;
    }

    public int getCVR() {
        return CVR;
    }

    public String getCVFU() {
        return CVFU;
    }

    public String getCVV() {
        return CVV;
    }

    public String getCVPM() {
        return CVPM;
    }

    public String getCVDL() {
        return CVDL;
    }

    public int getDNo() {
        return DNo;
    }

    public List<DistrictRecord> getDRec() {
        return DRec;
    }

    public int getSNo() {
        return SNo;
    }

    public List<SettingRecord> getSRec() {
        return SRec;
    }

    public int getSSNo() {
        return SSNo;
    }

    public List<StatusRecord> getSSRec() {
        return SSRec;
    }

    /**
     * The nested record classes are non-static inner classes, so each instance belongs to an
     * enclosing UpdateBasicInfo. Their fields have package access, so code in this package can
     * read them directly as well as through the getters.
     */
    public class DistrictRecord {
        int DID;
        String N;
        String NTC;
        String NSC;
        int SS;

        public int getDID() {
            return DID;
        }

        public String getN() {
            return N;
        }

        public String getNTC() {
            return NTC;
        }

        public String getNSC() {
            return NSC;
        }

        public int getSS() {
            return SS;
        }
    }

    /**
     * SettingRecord carries only the two ints ACKM and OLM, with no id field of its own.
     */
    public class SettingRecord {
        int ACKM;
        int OLM;

        public int getOLM() {
            return OLM;
        }

        public int getACKM() {
            return ACKM;
        }
    }

    /**
     * StatusRecord has the same shape as DistrictRecord, with SSID in place of DID.
     */
    public class StatusRecord {
        int SSID;
        String N;
        String NTC;
        String NSC;
        int SS;

        public int getSSID() {
            return SSID;
        }

        public String getN() {
            return N;
        }

        public String getNTC() {
            return NTC;
        }

        public String getNSC() {
            return NSC;
        }

        public int getSS() {
            return SS;
        }
    }
}
