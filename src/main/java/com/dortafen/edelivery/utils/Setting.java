/*
 * Constants shared by the app's requests and storage: the version and device values, the time that
 * means "never", the app-private folders, the checksum parts and the form field lists. The field
 * lists set the key order for EDeliveryUtils.generateSubmitJSONString, so a caller's values must
 * follow the same order. The CC parts are combined with MyUtil.generateMD5.
 */
package com.dortafen.edelivery.utils;

import com.dortafen.edelivery.EDeliveryApplication;

import java.io.File;

public class Setting {

    public static final String API_VERSION = "1";
    public static final String DEVICE_KIND = "2";
    /**
     * EDeliveryUtils.needCallAPI treats a last time equal to this as no call yet, so the API is
     * called.
     */
    public static final String DEFAULT_TIME = "0000-00-00 00:00:00";

    // Where the app keeps the photos it downloads, the photos it takes and the queued requests too long for the database
    public static final String EXTERNAL_PHOTO_PATH = EDeliveryApplication.getAppContext().getFilesDir() + File.separator + "photo";
    public static final String EXTERNAL_TEMP_PHOTO_PATH = EDeliveryApplication.getAppContext().getFilesDir() + File.separator + "temp_photo";
    public static final String SUBMIT_REQUEST_PATH = EDeliveryApplication.getAppContext().getFilesDir() + File.separator + "submit_request";

    // Checksum (CC) parts: MD5 of CC_BASE, the request time, [the id it concerns,] and the API's own part
    public static final String CC_BASE = "eDel1very";
    public static final String CC_UpdateBasicInfo = "UpdateBasicInfo";
    public static final String CC_VerLog = "VerLog";
    public static final String CC_ModifyPwd = "ModifyPwd";
    public static final String CC_UpdateOrderInfo = "UpdateOrderInfo";
    public static final String CC_TransferOrder = "TransferOrder";
    public static final String CC_ChangeOrderStatus = "ChangeOrderStatus";
    public static final String CC_SubmitSHDPOrder = "SubmitSHDPOrder";
    public static final String CC_SubmitDCOrder = "SubmitDCOrder";
    public static final String CC_LockSAccount = "LockSAccount";
    public static final String CC_LockOrder = "LockOrder";
    public static final String CC_CheckOrderLockValue = "CheckOrderLockValue";
    public static final String CC_CheckShipperLockValue = "CheckShipperLockValue";
    public static final String CC_RegToken = "RegToken";
    public static final String CC_Obtainphoto = "Obtainphoto";

    // Form field names of each API, in the order the callers give the values
    public static final String[] KEY_UpdateBasicInfo = {"APIV", "LUD", "TS", "CC", "DK", "AV"};
    public static final String[] KEY_VerLog = {"APIV", "UN", "PW", "DK", "DUUID", "TS", "CC"};
    public static final String[] KEY_ModifyPwd = {"UID", "VC", "DK", "DUUID", "OPW", "NPW", "APIV", "TS", "CC"};
    public static final String[] KEY_UpdateOrderInfo = {"APIV", "UID", "DK", "DUUID", "LUD", "TS", "CC"};
    public static final String[] KEY_TransferOrder = {"APIV", "UID", "VC", "DK", "DUUID", "OIDS", "LAT", "LNG", "TS", "CC"};
    public static final String[] KEY_ChangeOrderStatus = {"APIV", "UID", "DK", "DUUID", "OID", "STO", "SRM", "LAT", "LNG", "STS", "TS", "CC"};
    public static final String[] KEY_SubmitSHDPOrder = {"APIV", "UID", "DK", "DUUID", "OIDS", "SDATA", "LAT", "LNG", "RM", "TYPE", "STS", "TS", "CC"};
    /**
     * The same as KEY_SubmitSHDPOrder without SDATA, so its callers give one value fewer.
     */
    public static final String[] KEY_SubmitSHDPOrder_Dispatch = {"APIV", "UID", "DK", "DUUID", "OIDS", "LAT", "LNG", "RM", "TYPE", "STS", "TS", "CC"};
    public static final String[] KEY_SubmitDCOrder = {"APIV", "UID", "DK", "DUUID", "OID", "DATA", "RMK", "LAT", "LNG", "STS", "TS", "CC"};
    public static final String[] KEY_LockSAccount = {"APIV", "UID", "DK", "DUUID", "SHID", "LKT", "KIND", "TS", "CC"};
    public static final String[] KEY_LockOrder = {"APIV", "UID", "DK", "DUUID", "OID", "LKT", "LAT", "LNG", "TS", "CC"};
    public static final String[] KEY_CheckOrderLockValue = {"APIV", "UID", "DK", "DUUID", "OID", "TS", "CC"};
    public static final String[] KEY_CheckShipperLockValue = {"APIV", "UID", "DK", "DUUID", "SHID", "TS", "CC"};
    public static final String[] KEY_RegToken = {"APIV", "UID", "TK", "DK", "DUUID", "TS", "CC"};
    public static final String[] KEY_Obtainphoto = {"APIV", "UID", "VC", "DK", "DUUID", "RID", "PT", "TS", "CC"};
    /**
     * A variant of KEY_Obtainphoto with OID and PID in place of RID.
     */
    public static final String[] KEY_Obtainphoto_Order = {"APIV", "UID", "VC", "DK", "DUUID", "OID", "PID", "PT", "TS", "CC"};
}
