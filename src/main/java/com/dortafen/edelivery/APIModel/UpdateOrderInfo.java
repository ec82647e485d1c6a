/*
 * Stores a Result code, EMsg text, a DT string and nine count/record pairs, with getters and no
 * setters. Shipper profiles, shipper settings and code-library records are typed Lists (SPRec,
 * SSRec, CLRec). ORec, OSRec, OCRec, ODRec, ODSRec and ODRPRec are held as plain Strings, and
 * their getters return that text without parsing. The nested classes OrderRecord through
 * ShipperSettingInfo define record shapes with private fields and read-only getters.
 */
package com.dortafen.edelivery.APIModel;

import java.util.List;

public class UpdateOrderInfo {
    private int Result;
    /**
     * EMsg has no private modifier, unlike the other fields, so code in this package can read or
     * assign it directly as well as through getEMsg.
     */
    String EMsg;
    private String DT;

    /**
     * SPNo, SSNo and CLNo are ints stored beside their lists and are not computed from them. A
     * count and the size of its list can therefore differ, and a list can be null while its count
     * is non-zero.
     */
    private int SPNo;
    /**
     * The List getters return the stored List itself, so edits a caller makes reach this object. A
     * list that was never filled stays null, and callers should check before iterating.
     */
    private List<ShipperProfileInfo> SPRec;
    private int SSNo;
    /**
     * Here SSRec holds ShipperSettingInfo. The field of the same name in UpdateBasicInfo holds
     * StatusRecord.
     */
    private List<ShipperSettingInfo> SSRec;
    private int CLNo;
    private List<CodeLibraryRecord> CLRec;

    /**
     * ONo and the counts below pair with String records rather than Lists. ONo differs only in
     * case from OrderRecord's String ONO, and Java treats getONo and getONO as distinct methods,
     * so the two are easy to confuse.
     */
    private int ONo;
    private String ORec;
    private int OSNo;
    private String OSRec;

    /**
     * OCNo, ODNo, ODSNo and ODRPNo follow the same int-count-plus-String pattern as ONo and OSNo.
     */
    private int OCNo;
    private String OCRec;
    private int ODNo;
    private String ODRec;
    private int ODSNo;
    private String ODSRec;
    private int ODRPNo;
    private String ODRPRec;

    public int getResult() {
        return Result;
    }

    public String getEMsg() {
        return EMsg;
    }

    public String getDT() {
        return DT;
    }

    public int getSPNo() {
        return SPNo;
    }

    public List<ShipperProfileInfo> getSPRec() {
        return SPRec;
    }

    public int getSSNo() {
        return SSNo;
    }

    public List<ShipperSettingInfo> getSSRec() {
        return SSRec;
    }

    public int getCLNo() {
        return CLNo;
    }

    public List<CodeLibraryRecord> getCLRec() {
        return CLRec;
    }

    public int getONo() {
        return ONo;
    }

    public String getORec() {
        return ORec;
    }

    public int getOSNo() {
        return OSNo;
    }

    public String getOSRec() {
        return OSRec;
    }

    public int getOCNo() {
        return OCNo;
    }

    public String getOCRec() {
        return OCRec;
    }

    public int getODNo() {
        return ODNo;
    }

    public String getODRec() {
        return ODRec;
    }

    public int getODSNo() {
        return ODSNo;
    }

    public String getODSRec() {
        return ODSRec;
    }

    public int getODRPNo() {
        return ODRPNo;
    }

    public String getODRPRec() {
        return ODRPRec;
    }

    /**
     * Every nested class here is a non-static inner class, so each instance needs an enclosing
     * UpdateOrderInfo and cannot be built with a plain new from a static context. All their fields
     * are private with getters only, so values stay 0 or null unless filled by other means.
     * CodeLibraryRecord shares N, NTC, NSC and SS with DistrictRecord and StatusRecord in
     * UpdateBasicInfo, and adds CID, RID and K.
     */
    public class CodeLibraryRecord {
        private int CID;
        private String N;
        private String NTC;
        private String NSC;
        private int RID;
        private int K;
        private int SS;

        public int getCID() {
            return CID;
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

        public int getRID() {
            return RID;
        }

        public int getK() {
            return K;
        }

        public int getSS() {
            return SS;
        }
    }

    /**
     * OrderRecord mixes int ids such as OID, SID, CID, DID and RID with String fields. SID and SC
     * have the same types as in ShipperProfileInfo, and CID has the same type as in
     * CodeLibraryRecord.
     */
    public class OrderRecord {
        private int OID;
        private int OT;
        private int SID;
        private String SC;
        private int CID;
        private String SHID;
        /**
         * ONO is a String here, while the outer class's ONo is an int count; only the letter case
         * tells them apart.
         */
        private String ONO;
        private String SCN;
        private String SCNO;
        private String SCEM;
        private String CPN;
        private String ADD;
        private int DID;
        private int P;
        private int RID;
        /**
         * SECT is a String, the same name and type as in CheckOrderLockValue.
         */
        private String SECT;
        private String CSN;
        private String CSCNO;
        private String CSEM;
        private String CSONO;
        private String RQPU;
        private String RQPUD;
        private String RQPUP;
        private String RQDCD;
        private String RQDCP;
        private String RQRT;
        /**
         * LK and SS are ints, as in ShipperProfileInfo.
         */
        private int LK;
        private int SS;
        private int F;
        private String SPINS;
        private String TKCHN;
        private String TKCTT;
        private String SNAME;
        private String SCTT;

        public int getOID() {
            return OID;
        }

        public int getOT() {
            return OT;
        }

        public int getSID() {
            return SID;
        }

        public String getSC() {
            return SC;
        }

        public int getCID() {
            return CID;
        }

        public String getSHID() {
            return SHID;
        }

        public String getONO() {
            return ONO;
        }

        public String getSCN() {
            return SCN;
        }

        public String getSCNO() {
            return SCNO;
        }

        public String getSCEM() {
            return SCEM;
        }

        public String getCPN() {
            return CPN;
        }

        public String getADD() {
            return ADD;
        }

        public int getDID() {
            return DID;
        }

        public int getP() {
            return P;
        }

        public int getRID() {
            return RID;
        }

        public String getSECT() {
            return SECT;
        }

        public String getCSN() {
            return CSN;
        }

        public String getCSCNO() {
            return CSCNO;
        }

        public String getCSEM() {
            return CSEM;
        }

        public String getCSONO() {
            return CSONO;
        }

        public String getRQPU() {
            return RQPU;
        }

        public String getRQPUD() {
            return RQPUD;
        }

        public String getRQPUP() {
            return RQPUP;
        }

        public String getRQDCD() {
            return RQDCD;
        }

        public String getRQDCP() {
            return RQDCP;
        }

        public String getRQRT() {
            return RQRT;
        }

        public int getLK() {
            return LK;
        }

        public int getSS() {
            return SS;
        }

        public int getF() {
            return F;
        }

        public String getSPINS() {
            return SPINS;
        }

        public String getTKCHN() {
            return TKCHN;
        }

        public String getTKCTT() {
            return TKCTT;
        }

        public String getSNAME() {
            return SNAME;
        }

        public String getSCTT() {
            return SCTT;
        }

    }

    /**
     * OrderStatusRecord declares its own DT, which hides the outer DT inside this class. Code
     * written here must use UpdateOrderInfo.this.DT to reach the outer value. K is an int, as in
     * CodeLibraryRecord.
     */
    public class OrderStatusRecord {
        private int OID;
        private int S;
        private String RM;
        private String OR;
        private String TR;
        private String OS;
        private String TS;
        private int K;
        private int T;
        private String DT;

        public int getOID() {
            return OID;
        }

        public int getS() {
            return S;
        }

        public String getRM() {
            return RM;
        }

        public String getOR() {
            return OR;
        }

        public String getTR() {
            return TR;
        }

        public String getOS() {
            return OS;
        }

        public String getTS() {
            return TS;
        }

        public int getK() {
            return K;
        }

        public int getT() {
            return T;
        }

        public String getDT() {
            return DT;
        }

    }

    /**
     * CollectItemRecord shares OID, IC, D, Q and SS with DeliveryItemRecord. Its CED is an int,
     * while DeliveryItemRecord's RED is a String, so the two classes cannot be read
     * interchangeably.
     */
    public class CollectItemRecord {
        private int OID;
        private int CIID;
        private String IC;
        private String D;
        /**
         * Q and CQ are Strings, not numbers, so code needing numeric values must convert them and
         * handle text that does not parse.
         */
        private String Q;
        private int CED;
        private String CQ;
        private int SS;

        public int getOID() {
            return OID;
        }

        public int getCIID() {
            return CIID;
        }

        public String getIC() {
            return IC;
        }

        public String getD() {
            return D;
        }

        public String getQ() {
            return Q;
        }

        public int getCED() {
            return CED;
        }

        public String getCQ() {
            return CQ;
        }

        public int getSS() {
            return SS;
        }
    }

    /**
     * DeliveryItemRecord keys on DIID, which SerialNumberRecord also carries as an int.
     */
    public class DeliveryItemRecord {
        private int OID;
        private int DIID;
        private String IC;
        private String D;
        private String Q;
        private String RED;
        private String RQ;
        private int SS;

        public int getOID() {
            return OID;
        }

        public int getDIID() {
            return DIID;
        }

        public String getIC() {
            return IC;
        }

        public String getD() {
            return D;
        }

        public String getQ() {
            return Q;
        }

        public String getRED() {
            return RED;
        }

        public String getRQ() {
            return RQ;
        }

        public int getSS() {
            return SS;
        }
    }

    /**
     * SerialNumberRecord carries both OID and DIID, the same id names and int type used by
     * DeliveryItemRecord, plus its own SNID and a String SN.
     */
    public class SerialNumberRecord {
        private int OID;
        private int DIID;
        private int SNID;
        private String SN;
        private int SS;

        public int getOID() {
            return OID;
        }

        public int getDIID() {
            return DIID;
        }

        public int getSNID() {
            return SNID;
        }

        public String getSN() {
            return SN;
        }

        public int getSS() {
            return SS;
        }
    }

    /**
     * ReturnPhotoRecord holds int ids OID and PID, a String D and an int SS.
     */
    public class ReturnPhotoRecord {
        private int OID;
        private int PID;
        private String D;
        private int SS;

        public int getOID() {
            return OID;
        }

        public int getPID() {
            return PID;
        }

        public String getD() {
            return D;
        }

        public int getSS() {
            return SS;
        }
    }

    /**
     * ShipperProfileInfo is the element type of SPRec. Its int SID has the same name and type as
     * the SID in ShipperSettingInfo and OrderRecord.
     */
    public class ShipperProfileInfo {
        private int SID;
        private String N;
        private String SC;
        private int LGID;
        private int LK;
        private int SS;

        public int getSID() {
            return SID;
        }

        public String getN() {
            return N;
        }

        public String getSC() {
            return SC;
        }

        public int getLGID() {
            return LGID;
        }

        public int getLK() {
            return LK;
        }

        public int getSS() {
            return SS;
        }
    }

    /**
     * ShipperSettingInfo is the element type of SSRec. It has LKAV where CheckShipperLockValue has
     * LKV, and EPPU, PWPU, EPR and PWR with the same types as there.
     */
    public class ShipperSettingInfo {
        private int SID;
        private int LKAV;
        private int EPPU;
        private String PWPU;
        private int EPR;
        private String PWR;

        public int getSID() {
            return SID;
        }

        public int getLKAV() {
            return LKAV;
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
}
