/*
 * Keeps the delivery app's local records in an encrypted SQLCipher database and turns rows into
 * model objects for the screens. One lazily created instance holds one writable handle, and every
 * method reaches it through getDatabaseOperation().openDatabase() before querying. Server
 * responses arrive through updateBasicInfo, updateOrderInfo, verLog and the two lock checks, which
 * decrypt some fields with AESHelper and upsert them into tables such as csl_order, csl_status and
 * csl_shipper_setting. The list and lookup methods read those same tables back, filtered by status
 * codes, the logged-in runner and a keyword. A separate queue of outgoing requests lives in
 * csl_api_queue, and the larger requests are stored as files.
 */
package com.dortafen.edelivery.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dortafen.edelivery.APIModel.CheckOrderLockValue;
import com.dortafen.edelivery.APIModel.CheckShipperLockValue;
import com.dortafen.edelivery.APIModel.UpdateBasicInfo;
import com.dortafen.edelivery.APIModel.UpdateOrderInfo;
import com.dortafen.edelivery.APIModel.VerLog;
import com.dortafen.edelivery.EDeliveryApplication;
import com.dortafen.edelivery.model.AutoSubmitModel;
import com.dortafen.edelivery.model.CollectItemModel;
import com.dortafen.edelivery.model.DeliveryListModel;
import com.dortafen.edelivery.model.DeliveryModel;
import com.dortafen.edelivery.model.OrderModel;
import com.dortafen.edelivery.model.OrderTokenTryTimesModel;
import com.dortafen.edelivery.model.ReturnModel;
import com.dortafen.edelivery.model.ShipperPasswordTryTimesModel;
import com.dortafen.edelivery.model.ShipperProfileModel;
import com.dortafen.edelivery.model.ShipperSettingModel;
import com.dortafen.edelivery.model.StatusHistoryModel;
import com.dortafen.edelivery.model.SummaryModel;
import com.dortafen.edelivery.model.SummaryRemarkItemModel;
import com.dortafen.edelivery.model.SystemSettingModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PreferenceUtil;
import com.dortafen.edelivery.utils.Setting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;

/**
 * Every public method opens the shared handle through the singleton and not through this instance
 * directly. The per-call closeDatabase() then pairs with that open, so the methods stay
 * interchangeable wherever they are called from.
 */
public class DatabaseOperation {

    /**
     * The single instance. It is created in initializeInstance, and both writes happen under the
     * class lock.
     */
    private static DatabaseOperation mDatabaseOperation = null;
    /**
     * The helper that builds the SQLCipher database. openDatabase replaces it with a hooked helper
     * when the first open fails, so it is not final.
     */
    private static DatabaseHelper mDatabaseHelper = null;

    /**
     * Held weakly and read only in openDatabase's recovery path, where it is passed to the
     * replacement helper.
     */
    private WeakReference<Context> contextRef;
    /**
     * The cached writable handle. It is null until the first successful openDatabase, and after
     * that the same object is returned to every caller because nothing in this class sets it back
     * to null.
     */
    private SQLiteDatabase mDatabase = null;

    /**
     * Selects which WHERE clause searchOrder and getOrderModel build. Those two methods leave the
     * cursor null for TRANSFER, RETURN and SUMMARY, so they return null for those values.
     */
    public enum OrderType {
        PICK_UP, DISPATCH, TRANSFER, RETURN ,SUMMARY
    }

    /**
     * Private so that instances come only from initializeInstance. It keeps the context only as a
     * weak reference.
     */
    private DatabaseOperation(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Creates the instance and its helper together, so mDatabaseHelper is non-null whenever
     * mDatabaseOperation is. The null check makes repeated calls harmless.
     */
    private static synchronized void initializeInstance(Context context) {
        if (mDatabaseOperation == null) {
            mDatabaseOperation = new DatabaseOperation(context);
            mDatabaseHelper = new DatabaseHelper(context);
        }
    }


    /**
     * Uses the application context, so the singleton never holds an activity. Both this method and
     * initializeInstance lock on the class, so two threads racing here still build one instance.
     */
    public static synchronized DatabaseOperation getDatabaseOperation() {
        if (mDatabaseOperation == null) {
            initializeInstance(EDeliveryApplication.getAppContext());
        }
        return mDatabaseOperation;
    }

    /**
     * Returns the cached handle, or opens one through the helper on first use. If that open
     * throws, it logs the error and rebuilds the helper with a postKey hook, then opens again, so
     * a database file in an older cipher format can be upgraded in place. A failure on the second
     * open is not caught and reaches the caller. Because the method is synchronized on the
     * instance, concurrent first calls cannot open two handles.
     */
    public synchronized SQLiteDatabase openDatabase() {
        try {
            // The guard means the helper is asked for a database only once. Later calls skip
            // straight to the return.
            if (this.mDatabase == null) {
                this.mDatabase = mDatabaseHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            // The stack trace is printed and the method falls through to the migration attempt;
            // the original exception is not rethrown.
            e.printStackTrace();
            // Reopen with a hook that migrates a database written in an older cipher format
            SQLiteDatabaseHook hook = new SQLiteDatabaseHook()
            {
                public void preKey(SQLiteConnection connection)
                {
                }

                public void postKey(SQLiteConnection connection)
                {
                    connection.executeRaw("PRAGMA cipher_migrate", null, null);
                }
            };
            // This replaces the static helper for all later users of the class, so every future
            // open also runs the hook.
            mDatabaseHelper = new DatabaseHelper(contextRef.get(), hook);
            this.mDatabase = mDatabaseHelper.getWritableDatabase();
            // Checks that the reopened handle's path exists on disk before keeping it.
            if (this.mDatabase != null) {
                File f = new File(this.mDatabase.getPath());
                if (!f.exists()) {
                    this.mDatabase = openDatabase();
                }
            }
        }

        return this.mDatabase;
    }

    public synchronized void closeDatabase() {
    }

    /**
     * Runs one DELETE per name, in argument order, without a transaction. If a later statement
     * fails, the tables already cleared stay empty. The names are spliced into the SQL, so callers
     * must pass real table names. Passing no names does nothing.
     */
    public void deleteTableData(String... tableName) {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        for (String name : tableName) {
            database.execSQL("DELETE FROM " + name);
        }
        getDatabaseOperation().closeDatabase();
    }

    /**
     * Reads only the first row of csl_system_setting. updateBasicInfo always writes that row with
     * id 1. When the table is empty, it returns a model whose fields keep their defaults instead
     * of returning null.
     */
    public SystemSettingModel getSystemSettingModel() {
        SystemSettingModel model = new SystemSettingModel();
        Cursor cursor = getDatabaseOperation().openDatabase().rawQuery("SELECT * FROM csl_system_setting", null);
        // moveToFirst is false on an empty cursor, which skips both reads.
        if (cursor.moveToFirst()) {
            model.setOfflineTime(cursor.getInt(cursor.getColumnIndex("allowed_offline_time")));
            model.setAcknowledgePeriod(cursor.getInt(cursor.getColumnIndex("acknowledge_period")));
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return model;
    }

    /**
     * Returns null when the shipper has no setting row. When several rows match, only the first is
     * read. The shipper ID on the model comes from the argument, not from the row.
     */
    public ShipperSettingModel getShipperSettingModel(int shipperID) {
        Cursor cursor = getDatabaseOperation().openDatabase().rawQuery("SELECT * FROM csl_shipper_setting WHERE shipper_id = ?", new String[]{String.valueOf(shipperID)});
        ShipperSettingModel model = null;
        // The count check comes before the object is built, so callers can test for null to tell
        // "no settings" apart from "settings with zero values".
        if (cursor.getCount() > 0) {
            model = new ShipperSettingModel();
            if (cursor.moveToFirst()) {
                model.setShipperID(shipperID);
                model.setMaximumAttempt(cursor.getInt(cursor.getColumnIndex("maximum_attempt_security_token")));
                model.setPickUpPasswordEnable(cursor.getInt(cursor.getColumnIndex("pickup_password_enable")));
                model.setPickUpPassword(cursor.getString(cursor.getColumnIndex("pickup_password")));
                model.setReturnPasswordEnable(cursor.getInt(cursor.getColumnIndex("return_password_enable")));
                model.setReturnPassword(cursor.getString(cursor.getColumnIndex("return_password")));
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return model;
    }

    /**
     * Same null-when-absent contract as getShipperSettingModel. moveToNext on a fresh cursor lands
     * on the first row, just as moveToFirst would.
     */
    public ShipperProfileModel getShipperProfileModel(int shipperID) {
        Cursor cursor = getDatabaseOperation().openDatabase().rawQuery("SELECT * FROM csl_shipper_profile WHERE shipper_id = ?", new String[]{String.valueOf(shipperID)});
        ShipperProfileModel model = null;
        if (cursor.getCount() > 0) {
            model = new ShipperProfileModel();
            if (cursor.moveToNext()) {
                model.setShipperID(shipperID);
                model.setShipperName(cursor.getString(cursor.getColumnIndex("shipper_name")));
                model.setShipperCode(cursor.getString(cursor.getColumnIndex("shipper_code")));
                model.setLogoID(cursor.getInt(cursor.getColumnIndex("logo_id")));
                model.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return model;
    }

    /**
     * Returns the stored attempt counters for one shipper, or null if none have been recorded yet.
     * The stored passwords are returned with the counters, so a caller can compare them against
     * the current shipper settings.
     */
    public ShipperPasswordTryTimesModel getShipperPasswordTryTimesModel(int shipperID) {
        Cursor cursor = getDatabaseOperation().openDatabase().rawQuery("SELECT * FROM csl_shipper_password_try_times WHERE shipper_id = ?", new String[]{String.valueOf(shipperID)});
        ShipperPasswordTryTimesModel model = null;
        if (cursor.getCount() > 0) {
            model = new ShipperPasswordTryTimesModel();
            if (cursor.moveToFirst()) {
                model.setShipperID(shipperID);
                model.setPickupPassword(cursor.getString(cursor.getColumnIndex("pickup_password")));
                model.setPickupPasswordTryTimes(cursor.getInt(cursor.getColumnIndex("pickup_password_try_times")));
                model.setReturnPassword(cursor.getString(cursor.getColumnIndex("return_password")));
                model.setReturnPasswordTryTimes(cursor.getInt(cursor.getColumnIndex("return_password_try_times")));
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return model;
    }

    /**
     * Upserts the whole counter row for the shipper. Every column is written from the model, so a
     * caller that changes one counter must pass the other values unchanged.
     */
    public void updateShipperPasswordTryTimesModel(ShipperPasswordTryTimesModel model) {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        ContentValues values = new ContentValues();
        values.put("shipper_id", model.getShipperID());
        values.put("pickup_password", model.getPickupPassword());
        values.put("pickup_password_try_times", model.getPickupPasswordTryTimes());
        values.put("return_password", model.getReturnPassword());
        values.put("return_password_try_times", model.getReturnPasswordTryTimes());

        // CONFLICT_REPLACE removes any row that collides on a unique constraint and inserts this
        // one, so repeated calls for the same shipper replace the row instead of failing.
        database.insertWithOnConflict("csl_shipper_password_try_times", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getDatabaseOperation().closeDatabase();
    }

    /**
     * Returns the token and its attempt count for one order, or null before the first recorded
     * attempt. The order ID on the model comes from the argument.
     */
    public OrderTokenTryTimesModel getOrderTokenTryTimesModel(int orderID) {
        Cursor cursor = getDatabaseOperation().openDatabase().rawQuery("SELECT * FROM csl_order_token_try_times WHERE order_id = ?", new String[]{String.valueOf(orderID)});
        OrderTokenTryTimesModel model = null;
        if (cursor.getCount() > 0) {
            model = new OrderTokenTryTimesModel();
            if (cursor.moveToFirst()) {
                model.setOrderID(orderID);
                model.setToken(cursor.getString(cursor.getColumnIndex("token")));
                model.setTokenTryTimes(cursor.getInt(cursor.getColumnIndex("token_try_times")));
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return model;
    }

    /**
     * Writes all three columns and replaces a conflicting row, in the same way
     * updateShipperPasswordTryTimesModel stores shipper counters.
     */
    public void updateOrderTokenTryTimesModel(OrderTokenTryTimesModel model) {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        ContentValues values = new ContentValues();
        values.put("order_id", model.getOrderID());
        values.put("token", model.getToken());
        values.put("token_try_times", model.getTokenTryTimes());
        database.insertWithOnConflict("csl_order_token_try_times", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getDatabaseOperation().closeDatabase();
    }

    /**
     * Applies a server lock check to one shipper's local rows in two separate updates, with no
     * transaction. Each update only changes rows that already exist for the shipper ID, so a
     * shipper that was never synced is left untouched. If a decrypt throws, the exception
     * propagates after the locked column has already been written.
     */
    public void checkShipperLockValue(CheckShipperLockValue response) throws Exception {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        ContentValues values = new ContentValues();
        values.put("locked", response.getLKV());
        // CONFLICT_IGNORE skips a row whose update would break a constraint instead of aborting
        // the statement.
        database.updateWithOnConflict("csl_shipper_profile", values, "shipper_id = ?", new String[]{String.valueOf(response.getShipperID())}, SQLiteDatabase.CONFLICT_IGNORE);
        values.clear();

        // The cleared ContentValues is reused, so this second update carries only the four setting
        // columns and never the locked flag.
        values.put("pickup_password_enable", response.getEPPU());
        values.put("pickup_password", AESHelper.decrypt(response.getPWPU()));
        values.put("return_password_enable", response.getEPR());
        values.put("return_password", AESHelper.decrypt(response.getPWR()));
        database.updateWithOnConflict("csl_shipper_setting", values, "shipper_id = ?", new String[]{String.valueOf(response.getShipperID())}, SQLiteDatabase.CONFLICT_IGNORE);

        getDatabaseOperation().closeDatabase();
    }

    /**
     * Updates the lock flag and stores the decrypted security token on the matching csl_order row.
     * If AESHelper.decrypt throws, nothing is written because the update comes after it.
     */
    public void checkOrderLockValue(CheckOrderLockValue response) throws Exception {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        ContentValues values = new ContentValues();
        values.put("locked", response.getLKV());
        values.put("security_token", AESHelper.decrypt(response.getSECT()));
        database.updateWithOnConflict("csl_order", values, "order_id = ?", new String[]{String.valueOf(response.getOrderID())}, SQLiteDatabase.CONFLICT_IGNORE);
        getDatabaseOperation().closeDatabase();
    }

    /**
     * Builds an ID-to-label map from status rows that have status = 1, using the label column for
     * the current language. It returns null, not an empty map, when no such rows exist.
     */
    public Map<Integer, String> getStatusMap() {
        Map<Integer, String> statusMap = null;
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        String nameKey = "name";
        Cursor cursor = database.rawQuery("SELECT * FROM csl_status WHERE status = 1 ", null);
        if (cursor.getCount() > 0) {
            statusMap = new HashMap<>();
            // The preference defaults to en. Any value other than the three handled codes leaves
            // nameKey at name, so unknown languages fall back to the English column.
            switch (PreferenceUtil.getString(EDeliveryApplication.getAppContext(),"LANGUAGE_KEY","en")) {
                case "en":
                    nameKey = "name";
                    break;
                case "zh_tc":
                    nameKey = "name_tc";
                    break;
                case "zh_sc":
                    nameKey = "name_sc";
                    break;
            }
            while (cursor.moveToNext()) {
                statusMap.put(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex(nameKey)));
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return statusMap;
    }

    /**
     * Looks up one label by ID without the status = 1 filter, so disabled statuses can still be
     * named. It returns null for an unknown ID and picks the column the same way getStatusMap
     * does.
     */
    public String getStatusName(int id) {
        String name = null;
        Cursor cursor = getDatabaseOperation().openDatabase().rawQuery("SELECT * FROM csl_status WHERE id = ? ", new String[]{String.valueOf(id)});
        String nameKey = "name";
        if (cursor.getCount() > 0) {
            switch (PreferenceUtil.getString(EDeliveryApplication.getAppContext(),"LANGUAGE_KEY","en")) {
                case "en":
                    nameKey = "name";
                    break;
                case "zh_tc":
                    nameKey = "name_tc";
                    break;
                case "zh_sc":
                    nameKey = "name_sc";
                    break;
            }
            if (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex(nameKey));
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return name;
    }

    /**
     * Upserts the districts, the settings and the status labels, stamps the update time, and saves
     * the version-check fields to preferences, all in one transaction. An exception anywhere is
     * printed and swallowed. The transaction then ends without setTransactionSuccessful, so every
     * table write rolls back while the caller sees a normal return.
     */
    public void updateBasicInfo(UpdateBasicInfo response) {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        // The single transaction makes a partial sync impossible: readers see either all of the
        // new rows or none.
        database.beginTransaction();
        ContentValues values = new ContentValues();

        try {
            for (UpdateBasicInfo.DistrictRecord record : response.getDRec()) {
                values.clear();
                values.put("id", record.getDID());
                values.put("name", record.getN());
                values.put("name_tc", record.getNTC());
                values.put("name_sc", record.getNSC());
                values.put("district_status", record.getSS());
                database.insertWithOnConflict("csl_district", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // Each setting record is written with id 1, so csl_system_setting holds one row and
            // the last record in the list wins. For example, with two records the second one's
            // offline time is what getSystemSettingModel returns.
            for (UpdateBasicInfo.SettingRecord record : response.getSRec()) {
                values.clear();
                values.put("id", 1);
                values.put("allowed_offline_time", record.getOLM());
                values.put("acknowledge_period", record.getACKM());
                database.insertWithOnConflict("csl_system_setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            for (UpdateBasicInfo.StatusRecord record : response.getSSRec()) {
                values.clear();
                values.put("id", record.getSSID());
                values.put("name", record.getN());
                values.put("name_tc", record.getNTC());
                values.put("name_sc", record.getNSC());
                values.put("status", record.getSS());
                database.insertWithOnConflict("csl_status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            values.clear();
            values.put("id", 1);
            values.put("basic_info", response.getDT());
            values.put("basic_info_device", MyUtil.getCurrentTime());
            // insertWithOnConflict returns the new row ID, or -1 when CONFLICT_IGNORE drops the
            // insert because id 1 already exists. Any result other than 1 falls through to an
            // update of id 1. That update touches only the two basic-info columns, so the
            // order_info time written by updateOrderInfo survives.
            if (database.insertWithOnConflict("csl_update_time", null, values, SQLiteDatabase.CONFLICT_IGNORE) != 1) {
                database.updateWithOnConflict("csl_update_time", values, " id = ?", new String[]{"1"}, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // These preference writes are not part of the database transaction, so they stay even
            // if a later step rolls the tables back.
            PreferenceUtil.setPref(EDeliveryApplication.getAppContext(),"CHECK_VERSION_RESULT",response.getCVR());
            PreferenceUtil.setPref(EDeliveryApplication.getAppContext(),"UPDATE_TYPE",response.getCVFU());
            PreferenceUtil.setPref(EDeliveryApplication.getAppContext(),"VERSION",response.getCVV());
            PreferenceUtil.setPref(EDeliveryApplication.getAppContext(),"DOWNLOAD_LINK",response.getCVDL());

            // This must be the last statement in the try block. Anything that throws before it
            // leaves the transaction marked as failed.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            getDatabaseOperation().closeDatabase();
        }
    }

    /**
     * Stores the decrypted login identity as a csl_user row, using a decrypted JSON block for the
     * courier fields. CONFLICT_REPLACE overwrites a conflicting row. isLogin and getUserModel
     * treat any row in this table as the current user. Decrypt or parse errors propagate before
     * anything is written.
     */
    public void verLog(VerLog response) throws Exception {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        ContentValues values = new ContentValues();
        values.put("id", AESHelper.decrypt(response.getID()));
        values.put("verify_code", AESHelper.decrypt(response.getVC()));

        Gson gson = new Gson();
        // If the JSON parses to null, calling userInfo's getters throws a NullPointerException
        // before the insert.
        VerLog.UserInfo userInfo = gson.fromJson(AESHelper.decrypt(response.getUInfo()), VerLog.UserInfo.class);
        values.put("courier_id", userInfo.getCID());
        values.put("first_name", userInfo.getFN());
        values.put("last_name", userInfo.getLN());
        values.put("courier_logo_id", userInfo.getCLGID());
        values.put("require_idle_period_password", userInfo.getIDLR());
        values.put("allow_idle_period", userInfo.getIDP());
        database.insertWithOnConflict("csl_user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getDatabaseOperation().closeDatabase();
    }

    /**
     * Applies a full order sync in one transaction. Shipper profiles, settings and code library
     * records come from plain lists, while the order, status history, collect item, delivery item,
     * serial number and return photo payloads are each decrypted and parsed as JSON arrays. Any
     * exception rolls back every table and is rethrown to the caller, unlike updateBasicInfo.
     */
    public void updateOrderInfo(UpdateOrderInfo response) throws Exception {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        // One ContentValues object is cleared and refilled for every record of every table.
        // Without each clear, columns from the previous table would leak into the next insert.
        database.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            Gson gson = new Gson();

            for (UpdateOrderInfo.ShipperProfileInfo record : response.getSPRec()) {
                values.clear();
                values.put("shipper_id", record.getSID());
                values.put("shipper_name", record.getN());
                values.put("shipper_code", record.getSC());
                values.put("logo_id", record.getLGID());
                values.put("locked", record.getLK());
                values.put("status", record.getSS());
                database.insertWithOnConflict("csl_shipper_profile", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            for (UpdateOrderInfo.ShipperSettingInfo record : response.getSSRec()) {
                values.clear();
                values.put("shipper_id", record.getSID());
                values.put("maximum_attempt_security_token", record.getLKAV());
                values.put("pickup_password_enable", record.getEPPU());
                values.put("pickup_password", record.getPWPU());
                values.put("return_password_enable", record.getEPR());
                values.put("return_password", record.getPWR());
                database.insertWithOnConflict("csl_shipper_setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            for (UpdateOrderInfo.CodeLibraryRecord record : response.getCLRec()) {
                values.clear();
                values.put("code_id", record.getCID());
                values.put("code_display_name", record.getN());
                values.put("code_display_name_tc", record.getNTC());
                values.put("code_display_name_sc", record.getNSC());
                values.put("reference_id", record.getRID());
                values.put("kind", record.getK());
                values.put("status", record.getSS());
                database.insertWithOnConflict("csl_code_library", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // Each encrypted payload must decrypt to a JSON array. If parsing gives null, the
            // for-each loop throws, which aborts the whole sync.
            String orderRec = AESHelper.decrypt(response.getORec());
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds OrderRecord objects instead of generic maps.
            List<UpdateOrderInfo.OrderRecord> records = gson.fromJson(orderRec, new TypeToken<List<UpdateOrderInfo.OrderRecord>>() {
            }.getType());
            for (UpdateOrderInfo.OrderRecord record : records) {
                values.clear();
                values.put("order_id", record.getOID());
                values.put("order_type", record.getOT());
                values.put("shipper_id", record.getSID());
                values.put("shipper_code", record.getSC());
                values.put("courier_id", record.getCID());
                values.put("shipment_id", record.getSHID());
                values.put("order_number", record.getONO());
                values.put("shipper_contact_name", record.getSCN());
                values.put("shipper_contact_phone", record.getSCNO());
                values.put("shipper_contact_email", record.getSCEM());
                values.put("consignee_company_name", record.getCPN());
                values.put("consignee_company_address", record.getADD());
                values.put("district_id", record.getDID());
                values.put("consignee_name", record.getCSN());
                values.put("consignee_contact_number", record.getCSCNO());
                values.put("consignee_email", record.getCSEM());
                values.put("consignee_office_number", record.getCSONO());
                values.put("job_priority", record.getP());
                values.put("runner_id", record.getRID());
                values.put("security_token", record.getSECT());
                values.put("pickup_required", record.getRQPU());
                values.put("pickup_date", record.getRQPUD());
                values.put("pickup_date_period", record.getRQPUP());
                values.put("delivery_collection_date", record.getRQDCD());
                values.put("delivery_collection_date_period", record.getRQDCP());
                values.put("return_warehouse", record.getRQRT());
                values.put("locked", record.getLK());
                values.put("status", record.getSS());
                values.put("finished", record.getF());
                values.put("special_instruction",record.getSPINS());
                values.put("token_channel",record.getTKCHN());
                values.put("token_contact",record.getTKCTT());
                values.put("sale_name",record.getSNAME());
                values.put("sale_contact_name",record.getSCTT());
                database.insertWithOnConflict("csl_order", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            String orderStatusRec = AESHelper.decrypt(response.getOSRec());
            List<UpdateOrderInfo.OrderStatusRecord> orderStatusRecords = gson.fromJson(orderStatusRec, new TypeToken<List<UpdateOrderInfo.OrderStatusRecord>>() {
            }.getType());
            for (UpdateOrderInfo.OrderStatusRecord record : orderStatusRecords) {
                values.clear();
                values.put("order_id", record.getOID());
                values.put("sequence", record.getS());
                values.put("remark", record.getRM());
                values.put("original_runner", record.getOR());
                values.put("to_runner", record.getTR());
                values.put("from_status", record.getOS());
                values.put("to_status", record.getTS());
                values.put("kind", record.getK());
                values.put("type", record.getT());
                values.put("date", record.getDT());
                database.insertWithOnConflict("csl_order_status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            String collectItemRec = AESHelper.decrypt(response.getOCRec());
            List<UpdateOrderInfo.CollectItemRecord> collectItemRecords = gson.fromJson(collectItemRec, new TypeToken<List<UpdateOrderInfo.CollectItemRecord>>() {
            }.getType());
            for (UpdateOrderInfo.CollectItemRecord record : collectItemRecords) {
                values.clear();
                values.put("order_id", record.getOID());
                values.put("collect_item_id", record.getCIID());
                values.put("item_code", record.getIC());
                values.put("description", record.getD());
                values.put("quantity", record.getQ());
                values.put("collected", record.getCED());
                values.put("collected_quantity", record.getCQ());
                values.put("status", record.getSS());
                database.insertWithOnConflict("csl_order_collect_item", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            String deliveryItemRec = AESHelper.decrypt(response.getODRec());
            List<UpdateOrderInfo.DeliveryItemRecord> deliveryItemRecords = gson.fromJson(deliveryItemRec, new TypeToken<List<UpdateOrderInfo.DeliveryItemRecord>>() {
            }.getType());
            for (UpdateOrderInfo.DeliveryItemRecord record : deliveryItemRecords) {
                values.clear();
                values.put("order_id", record.getOID());
                values.put("delivery_item_id", record.getDIID());
                values.put("item_code", record.getIC());
                values.put("description", record.getD());
                values.put("quantity", record.getQ());
                values.put("rejected", record.getRED());
                values.put("rejected_quantity", record.getRQ());
                values.put("status", record.getSS());
                database.insertWithOnConflict("csl_order_delivery_item", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            String serialNumberRec = AESHelper.decrypt(response.getODSRec());
            List<UpdateOrderInfo.SerialNumberRecord> serialNumberRecords = gson.fromJson(serialNumberRec, new TypeToken<List<UpdateOrderInfo.SerialNumberRecord>>() {
            }.getType());
            for (UpdateOrderInfo.SerialNumberRecord record : serialNumberRecords) {
                values.clear();
                values.put("order_id", record.getOID());
                values.put("delivery_item_id", record.getDIID());
                values.put("serial_number_id", record.getSNID());
                values.put("serial_number", record.getSN());
                values.put("status", record.getSS());
                database.insertWithOnConflict("csl_order_serial_number", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            String returnPhotoRec = AESHelper.decrypt(response.getODRPRec());
            List<UpdateOrderInfo.ReturnPhotoRecord> returnPhotoRecords = gson.fromJson(returnPhotoRec, new TypeToken<List<UpdateOrderInfo.ReturnPhotoRecord>>() {
            }.getType());
            for (UpdateOrderInfo.ReturnPhotoRecord record : returnPhotoRecords) {
                values.clear();
                values.put("order_id", record.getOID());
                values.put("photo_id", record.getPID());
                values.put("description", record.getD());
                values.put("status", record.getSS());
                database.insertWithOnConflict("csl_order_return_photo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            values.clear();
            values.put("id", 1);
            values.put("order_info", response.getDT());
            // Same insert-or-update pattern as in updateBasicInfo. Only order_info is written, so
            // the basic-info timestamps are preserved.
            if (database.insertWithOnConflict("csl_update_time", null, values, SQLiteDatabase.CONFLICT_IGNORE) != 1) {
                database.updateWithOnConflict("csl_update_time", values, " id = ?", new String[]{"1"}, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // Runs after all the inserts, so an order that arrives in this payload with finished =
            // 2 is removed in the same commit. Existing rows with that value are purged on every
            // sync.
            database.delete("csl_order", "finished = ?", new String[]{"2"});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The trace is printed and the exception is rethrown, so callers must handle the
            // failure. The finally block still ends the transaction, which rolls it back.
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
            getDatabaseOperation().closeDatabase();
        }
    }

    /**
     * Reports a user as logged in when csl_user has at least one row. It does not check which row
     * or any of its fields.
     */
    public boolean isLogin() {
        boolean isLogin;
        Cursor cursor = getDatabaseOperation().openDatabase().rawQuery("SELECT * FROM csl_user", null);
        isLogin = cursor.getCount() > 0;
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return isLogin;
    }

    /**
     * Returns the first csl_user row as a model, or null when no user is stored. Several list
     * queries below call this and read the user ID from the result, so they need a stored user.
     */
    public UserModel getUserModel() {
        UserModel currentUser = null;
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM csl_user", null);
        // Reads only the first row. If several users were stored, the others are ignored.
        if (cursor.moveToFirst()) {
            currentUser = new UserModel();
            currentUser.setUserID(cursor.getInt(cursor.getColumnIndex("id")));
            currentUser.setVerifyCode(cursor.getString(cursor.getColumnIndex("verify_code")));
            currentUser.setCourierID(cursor.getInt(cursor.getColumnIndex("courier_id")));
            currentUser.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
            currentUser.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
            currentUser.setCourierLogoID(cursor.getInt(cursor.getColumnIndex("courier_logo_id")));
            currentUser.setRequireIdlePeriodPassword(cursor.getInt(cursor.getColumnIndex("require_idle_period_password")));
            currentUser.setAllowIdlePeriod(cursor.getInt(cursor.getColumnIndex("allow_idle_period")));
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return currentUser;
    }

    /**
     * Returns the shipment IDs that contain the keyword and are eligible for the given stage. It
     * returns null instead of an empty list when nothing matches or when the order type is not
     * handled.
     */
    public List<String> searchOrder(String keyword, int shipperID, OrderType orderType) {
        List<String> shipmentList = null;
        // The user is looked up before the database handle is fetched. It is only needed by the
        // DISPATCH branch, where a null user makes getUserID throw.
        UserModel user = getUserModel();
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor = null;
        // Wraps the keyword for a substring LIKE. For example, AB becomes %AB% and matches X-AB-1.
        // A null keyword becomes the literal text %null% through string concatenation.
        String pattern = "%" + keyword + "%";
        switch (orderType) {
            case PICK_UP:
                // A shipper ID of -1 searches pickups across all shippers; any other value
                // restricts the search to that shipper.
                if (shipperID == -1) {
                    cursor = database.rawQuery("SELECT shipment_id FROM csl_order " +
                            "WHERE pickup_required = 1 AND status = 1 AND shipment_id LIKE ?", new String[]{pattern});
                } else {
                    cursor = database.rawQuery("SELECT shipment_id FROM csl_order WHERE pickup_required = 1 AND status = 1 AND " +
                            "shipper_id = ? AND shipment_id LIKE ?", new String[]{String.valueOf(shipperID), pattern});
                }
                break;
            case DISPATCH:
                // A row qualifies when it needs pickup and has status 2, or needs no pickup and
                // has status 1. Rows with job_priority 2 qualify only when runner_id equals the
                // logged-in user's ID. The ID is concatenated into the SQL, while the keyword is
                // bound.
                cursor = database.rawQuery("SELECT shipment_id FROM csl_order WHERE" +
                        " ((pickup_required = 1 AND status = 2) OR (pickup_required = 2 AND status = 1)) AND " +
                        "(job_priority != 2 OR (job_priority = 2 AND runner_id = " + user.getUserID() + ")) AND " +
                        "shipment_id LIKE ?", new String[]{pattern});
                break;
            // These cases leave the cursor null, so the method returns null.
            case TRANSFER:
                break;
            case RETURN:
                break;
        }
        // Only a non-null, non-empty cursor creates the list, so an empty search and an
        // unsupported type both return null.
        if (cursor != null && cursor.getCount() > 0) {
            shipmentList = new ArrayList<>();
            while (cursor.moveToNext()) {
                shipmentList.add(cursor.getString(cursor.getColumnIndex("shipment_id")));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        getDatabaseOperation().closeDatabase();
        return shipmentList;
    }

    /**
     * Loads one eligible order by exact shipment ID, using the same stage rules as searchOrder,
     * and joins the active district row for its name. When several rows match, only the first is
     * used. It returns null when nothing matches or the order type is not handled.
     */
    public OrderModel getOrderModel(String shipmentID, int shipperID, OrderType orderType) {
        OrderModel model = null;
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor = null;
        switch (orderType) {
            case PICK_UP:
                if (shipperID == -1) {
                    cursor = database
                            .rawQuery("SELECT * FROM csl_order LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE pickup_required = 1 AND status = 1 AND shipment_id = ?"
                                    , new String[]{shipmentID});
                } else {
                    cursor = database
                            .rawQuery("SELECT * FROM csl_order LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE pickup_required = 1 AND status = 1 AND shipment_id = ? AND shipper_id = ?"
                                    , new String[]{shipmentID, String.valueOf(shipperID)});
                }
                break;
            // Unlike searchOrder, this DISPATCH query ignores shipperID and applies no runner
            // check.
            case DISPATCH:
                cursor = database
                        .rawQuery("SELECT * FROM csl_order LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE ((pickup_required = 1 AND status = 2) OR (pickup_required = 2 AND status = 1)) AND shipment_id = ?"
                                , new String[]{shipmentID});
                break;
            case TRANSFER:
                break;
            case RETURN:
                break;
        }
        // moveToNext on a fresh cursor reads the first row. The null check covers the unhandled
        // order types.
        if (cursor != null && cursor.moveToNext()) {
            model = new OrderModel();
            model.setOrderID(cursor.getInt(cursor.getColumnIndex("order_id")));
            model.setOrderType(cursor.getInt(cursor.getColumnIndex("order_type")));
            model.setShipperID(cursor.getInt(cursor.getColumnIndex("shipper_id")));
            model.setShipperCode(cursor.getString(cursor.getColumnIndex("shipper_code")));
            model.setCourierID(cursor.getInt(cursor.getColumnIndex("courier_id")));
            model.setShipmentID(cursor.getString(cursor.getColumnIndex("shipment_id")));
            model.setOrderNumber(cursor.getString(cursor.getColumnIndex("order_number")));
            model.setShipperName(cursor.getString(cursor.getColumnIndex("shipper_contact_name")));
            model.setShipperPhone(cursor.getString(cursor.getColumnIndex("shipper_contact_phone")));
            model.setShipperEmail(cursor.getString(cursor.getColumnIndex("shipper_contact_email")));
            model.setConsigneeCompanyName(cursor.getString(cursor.getColumnIndex("consignee_company_name")));
            // The address shown is the district label from the language-specific column, a space,
            // then the stored address. The raw address is kept separately on the next line. When
            // the join found no active district, the district part reads as null and string
            // concatenation inserts the text null.
            model.setConsigneeCompanyAddress(cursor.getString(cursor.getColumnIndex(EDeliveryUtils.getDistrictColumnName())) + " " + cursor.getString(cursor.getColumnIndex("consignee_company_address")));
            model.setConsigneeCompanyAddressOriginal(cursor.getString(cursor.getColumnIndex("consignee_company_address")));
            model.setDistrictID(cursor.getInt(cursor.getColumnIndex("district_id")));
            model.setConsigneeName(cursor.getString(cursor.getColumnIndex("consignee_name")));
            model.setConsigneeNumber(cursor.getString(cursor.getColumnIndex("consignee_contact_number")));
            model.setConsigneeEmail(cursor.getString(cursor.getColumnIndex("consignee_email")));
            model.setConsigneeOfficeNumber(cursor.getString(cursor.getColumnIndex("consignee_office_number")));
            model.setJobPriority(cursor.getInt(cursor.getColumnIndex("job_priority")));
            model.setRunnerID(cursor.getInt(cursor.getColumnIndex("runner_id")));
            model.setSecurityToken(cursor.getString(cursor.getColumnIndex("security_token")));
            model.setPickUpDate(cursor.getString(cursor.getColumnIndex("pickup_date")));
            model.setPickUpPeriod(cursor.getString(cursor.getColumnIndex("pickup_date_period")));
            model.setDeliveryCollectionDate(cursor.getString(cursor.getColumnIndex("delivery_collection_date")));
            model.setDeliveryCollectionPeriod(cursor.getString(cursor.getColumnIndex("delivery_collection_date_period")));
            model.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
            model.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
            model.setSpecial_instruction(cursor.getString(cursor.getColumnIndex("special_instruction")));
            model.setToken_channel(cursor.getString(cursor.getColumnIndex("token_channel")));
            model.setToken_contact(cursor.getString(cursor.getColumnIndex("token_contact")));
            model.setSale_name(cursor.getString(cursor.getColumnIndex("sale_name")));
            model.setSale_contact_name(cursor.getString(cursor.getColumnIndex("sale_contact_name")));
        }

        if (cursor != null) {
            cursor.close();
        }
        getDatabaseOperation().closeDatabase();
        return model;
    }

    /**
     * Sets both status and runner on the matching order in one statement. The ID is passed as text
     * and bound as the WHERE argument, so an unknown ID updates nothing.
     */
    public void updateOrderStatusAndRunnerID(String orderID, int status, int runnerID) {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("runner_id", runnerID);
        database.updateWithOnConflict("csl_order", values, "order_id = ?", new String[]{orderID}, SQLiteDatabase.CONFLICT_REPLACE);
        getDatabaseOperation().closeDatabase();
    }

    /**
     * Lists the logged-in runner's orders in status 3 or 5 whose shipment ID contains the keyword,
     * and returns null when none match. The three UNION parts tag each row with a delivery_status
     * rank, and rows are sorted by that rank descending, then by date, then by district label.
     */
    public List<DeliveryModel> getDeliveryModelList(String keyword) {
        List<DeliveryModel> modelList = null;
        UserModel user = getUserModel();
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        String pattern = "%" + keyword + "%";
        // The ranks are 3 for job_priority 3, then 2 for other orders dated before today's local
        // date, then 1 for orders dated today or later or carrying the all-zero placeholder date.
        // A non-priority order with a NULL date fails every date test, so it appears in no part.
        // The same keyword is bound three times, once per part.
        Cursor cursor = database.rawQuery("SELECT * , 3 as delivery_status FROM csl_order LEFT JOIN csl_dial_number ON csl_order.order_id = csl_dial_number.dial_number_order_id LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE status IN (3,5) AND shipment_id LIKE ? AND runner_id = " + user.getUserID() + " AND job_priority = 3 UNION " +
                "SELECT * , 2 as delivery_status FROM csl_order LEFT JOIN csl_dial_number ON csl_order.order_id = csl_dial_number.dial_number_order_id LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE status IN (3,5) AND delivery_collection_date != '0000-00-00' AND shipment_id LIKE ? AND " +
                "(delivery_collection_date < (SELECT date('now','localtime'))) AND runner_id = " + user.getUserID() + " AND job_priority != 3 UNION " +
                "SELECT * , 1 as delivery_status FROM csl_order LEFT JOIN csl_dial_number ON csl_order.order_id = csl_dial_number.dial_number_order_id LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE status IN (3,5) AND shipment_id LIKE ? AND " +
                "((delivery_collection_date >= (SELECT date('now', 'localtime'))) OR delivery_collection_date = '0000-00-00') AND runner_id = " + user.getUserID() + " AND job_priority != 3 ORDER BY delivery_status DESC, delivery_collection_date ASC, " + EDeliveryUtils.getDistrictColumnName() + " ASC",
                new String[]{pattern, pattern, pattern});

        // Dial attempts come from the LEFT JOIN on csl_dial_number, so orders that were never
        // dialled still appear, with no dial row.
        if (cursor.getCount() > 0) {
            modelList = new ArrayList<>();
            while (cursor.moveToNext()) {
                DeliveryModel model = new DeliveryModel();
                model.setOrderID(cursor.getInt(cursor.getColumnIndex("order_id")));
                model.setOrderType(cursor.getInt(cursor.getColumnIndex("order_type")));
                model.setShipperID(cursor.getInt(cursor.getColumnIndex("shipper_id")));
                model.setShipperCode(cursor.getString(cursor.getColumnIndex("shipper_code")));
                model.setCourierID(cursor.getInt(cursor.getColumnIndex("courier_id")));
                model.setShipmentID(cursor.getString(cursor.getColumnIndex("shipment_id")));
                model.setOrderNumber(cursor.getString(cursor.getColumnIndex("order_number")));
                model.setShipperName(cursor.getString(cursor.getColumnIndex("shipper_contact_name")));
                model.setShipperPhone(cursor.getString(cursor.getColumnIndex("shipper_contact_phone")));
                model.setShipperEmail(cursor.getString(cursor.getColumnIndex("shipper_contact_email")));
                model.setConsigneeCompanyName(cursor.getString(cursor.getColumnIndex("consignee_company_name")));
                model.setConsigneeCompanyAddress(cursor.getString(cursor.getColumnIndex(EDeliveryUtils.getDistrictColumnName())) + " " + cursor.getString(cursor.getColumnIndex("consignee_company_address")));
                model.setConsigneeCompanyAddressOriginal(cursor.getString(cursor.getColumnIndex("consignee_company_address")));
                model.setDistrictID(cursor.getInt(cursor.getColumnIndex("district_id")));
                model.setConsigneeName(cursor.getString(cursor.getColumnIndex("consignee_name")));
                model.setConsigneeNumber(cursor.getString(cursor.getColumnIndex("consignee_contact_number")));
                model.setConsigneeEmail(cursor.getString(cursor.getColumnIndex("consignee_email")));
                model.setConsigneeOfficeNumber(cursor.getString(cursor.getColumnIndex("consignee_office_number")));
                model.setJobPriority(cursor.getInt(cursor.getColumnIndex("job_priority")));
                model.setRunnerID(cursor.getInt(cursor.getColumnIndex("runner_id")));
                model.setSecurityToken(cursor.getString(cursor.getColumnIndex("security_token")));
                model.setPickUpRequired(cursor.getInt(cursor.getColumnIndex("pickup_required")));
                model.setPickUpDate(cursor.getString(cursor.getColumnIndex("pickup_date")));
                model.setPickUpPeriod(cursor.getString(cursor.getColumnIndex("pickup_date_period")));
                model.setDeliveryCollectionDate(cursor.getString(cursor.getColumnIndex("delivery_collection_date")));
                model.setDeliveryCollectionPeriod(cursor.getString(cursor.getColumnIndex("delivery_collection_date_period")));
                model.setReturnWarehouse(cursor.getInt(cursor.getColumnIndex("return_warehouse")));
                model.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                model.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
                model.setDialTime(cursor.getInt(cursor.getColumnIndex("dial_number_times")));
                model.setDeliveryStatus(cursor.getInt(cursor.getColumnIndex("delivery_status")));
                model.setSpecial_instruction(cursor.getString(cursor.getColumnIndex("special_instruction")));
                model.setToken_channel(cursor.getString(cursor.getColumnIndex("token_channel")));
                model.setToken_contact(cursor.getString(cursor.getColumnIndex("token_contact")));
                model.setSale_name(cursor.getString(cursor.getColumnIndex("sale_name")));
                model.setSale_contact_name(cursor.getString(cursor.getColumnIndex("sale_contact_name")));
                modelList.add(model);
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return modelList;
    }

    /**
     * Refreshes only the security token from csl_order. It modifies the object passed in and
     * returns that same reference. If the order row is gone, the model is returned unchanged.
     */
    public DeliveryModel updateDeliveryModelToken(DeliveryModel model) {
        DeliveryModel deliveryModel = model;
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM csl_order WHERE order_id = ?"
                , new String[]{String.valueOf(model.getOrderID())});
        if (cursor.moveToNext()) {
            deliveryModel.setSecurityToken(cursor.getString(cursor.getColumnIndex("security_token")));
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return deliveryModel;
    }

    /**
     * Records the phone number and attempt count for an order. A row that conflicts on a unique
     * key is replaced, so the stored count is whatever the caller passes, not an increment.
     */
    public void updateDialTime(int orderID, String phone, int dialTime) {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        ContentValues values = new ContentValues();
        values.put("dial_number_order_id", orderID);
        values.put("dial_number_contact_number", phone);
        values.put("dial_number_times", dialTime);
        database.insertWithOnConflict("csl_dial_number", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getDatabaseOperation().closeDatabase();
    }

    /**
     * Sets only the status column. The runner is left as it is, unlike
     * updateOrderStatusAndRunnerID.
     */
    public void updateOrderStatus(String orderID, int status) {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);
        database.updateWithOnConflict("csl_order", values, "order_id = ?", new String[]{orderID}, SQLiteDatabase.CONFLICT_REPLACE);
        getDatabaseOperation().closeDatabase();
    }

    /**
     * Builds the active delivery items of one order, optionally only the rejected ones, each with
     * its active serial numbers. It always returns a list, which is empty when nothing matches, in
     * contrast to the null-returning list methods.
     */
    public ArrayList<DeliveryListModel> getDeliveryListModelList(int orderID, boolean isRejected) {
        ArrayList<DeliveryListModel> modelList = new ArrayList<>();

        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor;
        // With isRejected set, only items flagged rejected = 1 are returned. Otherwise all items
        // with status 1 are returned.
        if (isRejected) {
            cursor = database.rawQuery("SELECT * FROM csl_order_delivery_item WHERE order_id = ? AND status = 1 AND rejected = 1", new String[]{String.valueOf(orderID)});
        } else {
            cursor = database.rawQuery("SELECT * FROM csl_order_delivery_item WHERE order_id = ? AND status = 1", new String[]{String.valueOf(orderID)});
        }
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DeliveryListModel model;

                model = new DeliveryListModel();
                model.setDeliveryItemID(cursor.getInt(cursor.getColumnIndex("delivery_item_id")));
                model.setItemCode(cursor.getString(cursor.getColumnIndex("item_code")));
                model.setItemName(cursor.getString(cursor.getColumnIndex("description")));
                model.setItemQuantity(cursor.getString(cursor.getColumnIndex("quantity")));
                model.setRejected(cursor.getInt(cursor.getColumnIndex("rejected")));
                model.setRejectQuantity(cursor.getString(cursor.getColumnIndex("rejected_quantity")));

                // One extra query runs per item while the outer cursor is still open, so an order
                // with N items issues N + 1 queries on the shared handle.
                Cursor serialNumberCursor = database.rawQuery("SELECT * FROM csl_order_serial_number WHERE order_id = ? AND delivery_item_id = ? AND status = 1", new String[]{String.valueOf(orderID), String.valueOf(model.getDeliveryItemID())});
                List<String> serialNumberList = null;
                if (serialNumberCursor.getCount() > 0) {
                    serialNumberList = new ArrayList<>();
                    // Serial numbers are numbered from 1 in cursor order. For example, stored
                    // values A and B become 1. A and 2. B. An item without serials gets a null
                    // list instead of an empty one.
                    int i = 1;
                    while (serialNumberCursor.moveToNext()) {
                        serialNumberList.add(i + ". " + serialNumberCursor.getString(serialNumberCursor.getColumnIndex("serial_number")));
                        i++;
                    }
                }
                serialNumberCursor.close();
                model.setItemSerialNumberList(serialNumberList);

                modelList.add(model);
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return modelList;
    }

    /**
     * Same query as getCollectItemList, but the collected quantity starts blank instead of being
     * read from collected_quantity. Returns an empty list when nothing matches.
     */
    public ArrayList<CollectItemModel> getDeliveryCollectItemList(int orderID) {
        ArrayList<CollectItemModel> modelList = new ArrayList<>();
        SQLiteDatabase database = getDatabaseOperation().openDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM csl_order_collect_item WHERE order_id = ? AND status = 1", new String[]{String.valueOf(orderID)});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CollectItemModel model = new CollectItemModel();
                model.setCollectItemID(cursor.getInt(cursor.getColumnIndex("collect_item_id")));
                model.setItemCode(cursor.getString(cursor.getColumnIndex("item_code")));
                model.setItemName(cursor.getString(cursor.getColumnIndex("description")));
                model.setItemQuantity(cursor.getString(cursor.getColumnIndex("quantity")));
                model.setCollected(cursor.getInt(cursor.getColumnIndex("collected")));

                // Any stored collected quantity is not loaded here, so the screen using this list
                // starts from blank input.
                model.setCollectedQuantity("");

                modelList.add(model);
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();

        return modelList;
    }

    /**
     * Lists the logged-in runner's orders in status 3 or 5 that are not finished = 2 and whose
     * shipment ID contains the keyword. It returns null when there are none. Here the runner ID is
     * a bound argument.
     */
    public List<OrderModel> getTransferOrderModelList(String keyword) {
        List<OrderModel> modelList = null;
        UserModel user = getUserModel();
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        // The district join feeds the combined address. This model does not get the separate raw
        // address that getOrderModel sets.
        String sql = "SELECT * FROM csl_order LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE status IN (3,5) AND runner_id = ? AND finished != 2 AND shipment_id LIKE ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(user.getUserID()), "%" + keyword + "%"});
        if (cursor != null && cursor.getCount() > 0) {
            modelList = new ArrayList<>();
            while (cursor.moveToNext()) {
                OrderModel model = new OrderModel();
                model.setOrderID(cursor.getInt(cursor.getColumnIndex("order_id")));
                model.setOrderType(cursor.getInt(cursor.getColumnIndex("order_type")));
                model.setShipperID(cursor.getInt(cursor.getColumnIndex("shipper_id")));
                model.setShipperCode(cursor.getString(cursor.getColumnIndex("shipper_code")));
                model.setCourierID(cursor.getInt(cursor.getColumnIndex("courier_id")));
                model.setShipmentID(cursor.getString(cursor.getColumnIndex("shipment_id")));
                model.setOrderNumber(cursor.getString(cursor.getColumnIndex("order_number")));
                model.setShipperName(cursor.getString(cursor.getColumnIndex("shipper_contact_name")));
                model.setShipperPhone(cursor.getString(cursor.getColumnIndex("shipper_contact_phone")));
                model.setShipperEmail(cursor.getString(cursor.getColumnIndex("shipper_contact_email")));
                model.setConsigneeCompanyName(cursor.getString(cursor.getColumnIndex("consignee_company_name")));
                model.setConsigneeCompanyAddress(cursor.getString(cursor.getColumnIndex(EDeliveryUtils.getDistrictColumnName())) + " " + cursor.getString(cursor.getColumnIndex("consignee_company_address")));
                model.setDistrictID(cursor.getInt(cursor.getColumnIndex("district_id")));
                model.setConsigneeName(cursor.getString(cursor.getColumnIndex("consignee_name")));
                model.setConsigneeNumber(cursor.getString(cursor.getColumnIndex("consignee_contact_number")));
                model.setConsigneeEmail(cursor.getString(cursor.getColumnIndex("consignee_email")));
                model.setConsigneeOfficeNumber(cursor.getString(cursor.getColumnIndex("consignee_office_number")));
                model.setJobPriority(cursor.getInt(cursor.getColumnIndex("job_priority")));
                model.setRunnerID(cursor.getInt(cursor.getColumnIndex("runner_id")));
                model.setSecurityToken(cursor.getString(cursor.getColumnIndex("security_token")));
                model.setPickUpDate(cursor.getString(cursor.getColumnIndex("pickup_date")));
                model.setPickUpPeriod(cursor.getString(cursor.getColumnIndex("pickup_date_period")));
                model.setDeliveryCollectionDate(cursor.getString(cursor.getColumnIndex("delivery_collection_date")));
                model.setDeliveryCollectionPeriod(cursor.getString(cursor.getColumnIndex("delivery_collection_date_period")));
                model.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                model.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
                model.setSpecial_instruction(cursor.getString(cursor.getColumnIndex("special_instruction")));
                model.setToken_channel(cursor.getString(cursor.getColumnIndex("token_channel")));
                model.setToken_contact(cursor.getString(cursor.getColumnIndex("token_contact")));
                model.setSale_name(cursor.getString(cursor.getColumnIndex("sale_name")));
                model.setSale_contact_name(cursor.getString(cursor.getColumnIndex("sale_contact_name")));
                modelList.add(model);
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return modelList;
    }

    /**
     * Lists orders in status 4, 7 or 8 that are marked for return to the warehouse and have
     * finished = 1. It matches the keyword against shipper_code, not shipment_id, and has no
     * runner filter. It returns null when nothing matches.
     */
    public List<ReturnModel> getReturnModelList(String keyword) {
        List<ReturnModel> modelList = null;
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        // There is no district join here, so the address below is the stored address alone.
        String sql = "SELECT * FROM csl_order WHERE status IN (4,7,8) AND return_warehouse = 1 AND finished = 1 AND shipper_code LIKE ?";
        Cursor cursor = database.rawQuery(sql, new String[]{"%" + keyword + "%"});
        if (cursor != null && cursor.getCount() > 0) {
            modelList = new ArrayList<>();
            while (cursor.moveToNext()) {
                ReturnModel model = new ReturnModel();
                model.setOrderID(cursor.getInt(cursor.getColumnIndex("order_id")));
                model.setOrderType(cursor.getInt(cursor.getColumnIndex("order_type")));
                model.setShipperID(cursor.getInt(cursor.getColumnIndex("shipper_id")));
                model.setShipperCode(cursor.getString(cursor.getColumnIndex("shipper_code")));
                model.setCourierID(cursor.getInt(cursor.getColumnIndex("courier_id")));
                model.setShipmentID(cursor.getString(cursor.getColumnIndex("shipment_id")));
                model.setOrderNumber(cursor.getString(cursor.getColumnIndex("order_number")));
                model.setShipperName(cursor.getString(cursor.getColumnIndex("shipper_contact_name")));
                model.setShipperPhone(cursor.getString(cursor.getColumnIndex("shipper_contact_phone")));
                model.setShipperEmail(cursor.getString(cursor.getColumnIndex("shipper_contact_email")));
                model.setConsigneeCompanyName(cursor.getString(cursor.getColumnIndex("consignee_company_name")));
                model.setConsigneeCompanyAddress(cursor.getString(cursor.getColumnIndex("consignee_company_address")));
                model.setDistrictID(cursor.getInt(cursor.getColumnIndex("district_id")));
                model.setConsigneeName(cursor.getString(cursor.getColumnIndex("consignee_name")));
                model.setConsigneeNumber(cursor.getString(cursor.getColumnIndex("consignee_contact_number")));
                model.setConsigneeEmail(cursor.getString(cursor.getColumnIndex("consignee_email")));
                model.setConsigneeOfficeNumber(cursor.getString(cursor.getColumnIndex("consignee_office_number")));
                model.setJobPriority(cursor.getInt(cursor.getColumnIndex("job_priority")));
                model.setRunnerID(cursor.getInt(cursor.getColumnIndex("runner_id")));
                model.setSecurityToken(cursor.getString(cursor.getColumnIndex("security_token")));
                model.setPickUpDate(cursor.getString(cursor.getColumnIndex("pickup_date")));
                model.setPickUpPeriod(cursor.getString(cursor.getColumnIndex("pickup_date_period")));
                model.setDeliveryCollectionDate(cursor.getString(cursor.getColumnIndex("delivery_collection_date")));
                model.setDeliveryCollectionPeriod(cursor.getString(cursor.getColumnIndex("delivery_collection_date_period")));
                model.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                model.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
                model.setSpecial_instruction(cursor.getString(cursor.getColumnIndex("special_instruction")));
                model.setToken_channel(cursor.getString(cursor.getColumnIndex("token_channel")));
                model.setToken_contact(cursor.getString(cursor.getColumnIndex("token_contact")));
                model.setSale_name(cursor.getString(cursor.getColumnIndex("sale_name")));
                model.setSale_contact_name(cursor.getString(cursor.getColumnIndex("sale_contact_name")));
                // Each row starts unchecked, ready for the screen's selection state.
                model.setChecked(false);
                modelList.add(model);
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return modelList;
    }

    /**
     * Returns the active collect items of one order, including the stored collected quantity, or
     * an empty list when there are none.
     */
    public ArrayList<CollectItemModel> getCollectItemList(int orderID) {
        ArrayList<CollectItemModel> modelList = new ArrayList<>();
        SQLiteDatabase database = getDatabaseOperation().openDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM csl_order_collect_item WHERE order_id = ? AND status = 1", new String[]{String.valueOf(orderID)});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CollectItemModel model = new CollectItemModel();
                model.setCollectItemID(cursor.getInt(cursor.getColumnIndex("collect_item_id")));
                model.setItemCode(cursor.getString(cursor.getColumnIndex("item_code")));
                model.setItemName(cursor.getString(cursor.getColumnIndex("description")));
                model.setItemQuantity(cursor.getString(cursor.getColumnIndex("quantity")));
                model.setCollected(cursor.getInt(cursor.getColumnIndex("collected")));
                model.setCollectedQuantity(cursor.getString(cursor.getColumnIndex("collected_quantity")));

                modelList.add(model);
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();

        return modelList;
    }

    /**
     * Lists the logged-in runner's orders for a summary tab, using the same three-rank ordering as
     * getDeliveryModelList but excluding status -1. A status of 0 covers every status, and 3 to 8
     * filter on that exact status. Any other value leaves the cursor null, so the result is null.
     * It also returns null when nothing matches.
     */
    public List<SummaryModel> getSummaryModelList(int status, String keyword) {
        List<SummaryModel> modelList = null;
        UserModel user = getUserModel();
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor = null;
        String pattern = "%" + keyword + "%";

        switch (status) {
            // Unlike the delivery list, this branch has no status IN filter, so finished or
            // returned orders appear too as long as their status is not -1.
            case 0:
                cursor = database.rawQuery("SELECT * , 3 as summary_status FROM csl_order LEFT JOIN csl_dial_number ON csl_order.order_id = csl_dial_number.dial_number_order_id LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE shipment_id LIKE ? AND job_priority = 3 AND runner_id = " + user.getUserID() + " AND status != '-1' UNION " +
                        "SELECT * , 2 as summary_status FROM csl_order LEFT JOIN csl_dial_number ON csl_order.order_id = csl_dial_number.dial_number_order_id LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE shipment_id LIKE ? AND delivery_collection_date != '0000-00-00' AND (delivery_collection_date < (SELECT date('now','localtime'))) AND runner_id = " + user.getUserID() + " AND status != '-1' AND job_priority != 3 UNION " +
                        "SELECT * , 1 as summary_status FROM csl_order LEFT JOIN csl_dial_number ON csl_order.order_id = csl_dial_number.dial_number_order_id LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE shipment_id LIKE ? AND (delivery_collection_date = '0000-00-00' OR (delivery_collection_date >= (SELECT date('now', 'localtime')))) AND runner_id = " + user.getUserID() + " AND status != '-1' AND job_priority != 3 ORDER BY summary_status DESC, delivery_collection_date ASC, " + EDeliveryUtils.getDistrictColumnName() + " ASC",
                        new String[]{pattern, pattern, pattern});
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // The status value is concatenated into the SQL. The case labels limit it to the
                // integers 3 through 8, so the text can only be one of those numbers.
                cursor = database.rawQuery("SELECT * , 3 as summary_status FROM csl_order LEFT JOIN csl_dial_number ON csl_order.order_id = csl_dial_number.dial_number_order_id LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE status = " + status + " AND shipment_id LIKE ? AND runner_id = " + user.getUserID() + " AND status != '-1' AND job_priority = 3 UNION " +
                        "SELECT * , 2 as summary_status FROM csl_order LEFT JOIN csl_dial_number ON csl_order.order_id = csl_dial_number.dial_number_order_id LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE status = " + status + " AND shipment_id LIKE ? AND delivery_collection_date != '0000-00-00' AND (delivery_collection_date < (SELECT date('now','localtime'))) AND runner_id = " + user.getUserID() + " AND status != '-1' AND job_priority != 3 UNION " +
                        "SELECT * , 1 as summary_status FROM csl_order LEFT JOIN csl_dial_number ON csl_order.order_id = csl_dial_number.dial_number_order_id LEFT JOIN csl_district ON csl_order.district_id = csl_district.id AND district_status = 1 WHERE status = " + status + " AND shipment_id LIKE ? AND (delivery_collection_date = '0000-00-00' OR (delivery_collection_date >= (SELECT date('now','localtime')))) AND runner_id = " + user.getUserID() + " AND status != '-1' AND job_priority != 3 ORDER BY summary_status DESC , delivery_collection_date ASC, " + EDeliveryUtils.getDistrictColumnName() + " ASC",
                        new String[]{pattern, pattern, pattern});
                break;
        }

        // statuses 1 and 2 have no summary list
        if (cursor != null && cursor.getCount() > 0) {
            modelList = new ArrayList<>();
            while (cursor.moveToNext()) {
                SummaryModel model = new SummaryModel();
                model.setOrderID(cursor.getInt(cursor.getColumnIndex("order_id")));
                model.setOrderType(cursor.getInt(cursor.getColumnIndex("order_type")));
                model.setShipperID(cursor.getInt(cursor.getColumnIndex("shipper_id")));
                model.setShipperCode(cursor.getString(cursor.getColumnIndex("shipper_code")));
                model.setCourierID(cursor.getInt(cursor.getColumnIndex("courier_id")));
                model.setShipmentID(cursor.getString(cursor.getColumnIndex("shipment_id")));
                model.setOrderNumber(cursor.getString(cursor.getColumnIndex("order_number")));
                model.setShipperName(cursor.getString(cursor.getColumnIndex("shipper_contact_name")));
                model.setShipperPhone(cursor.getString(cursor.getColumnIndex("shipper_contact_phone")));
                model.setShipperEmail(cursor.getString(cursor.getColumnIndex("shipper_contact_email")));
                model.setConsigneeCompanyName(cursor.getString(cursor.getColumnIndex("consignee_company_name")));
                model.setConsigneeCompanyAddress(cursor.getString(cursor.getColumnIndex(EDeliveryUtils.getDistrictColumnName())) + " " + cursor.getString(cursor.getColumnIndex("consignee_company_address")));
                model.setConsigneeCompanyAddressOriginal(cursor.getString(cursor.getColumnIndex("consignee_company_address")));
                model.setDistrictID(cursor.getInt(cursor.getColumnIndex("district_id")));
                model.setConsigneeName(cursor.getString(cursor.getColumnIndex("consignee_name")));
                model.setConsigneeNumber(cursor.getString(cursor.getColumnIndex("consignee_contact_number")));
                model.setConsigneeEmail(cursor.getString(cursor.getColumnIndex("consignee_email")));
                model.setConsigneeOfficeNumber(cursor.getString(cursor.getColumnIndex("consignee_office_number")));
                model.setJobPriority(cursor.getInt(cursor.getColumnIndex("job_priority")));
                model.setRunnerID(cursor.getInt(cursor.getColumnIndex("runner_id")));
                model.setSecurityToken(cursor.getString(cursor.getColumnIndex("security_token")));
                model.setPickUpRequired(cursor.getInt(cursor.getColumnIndex("pickup_required")));
                model.setPickUpDate(cursor.getString(cursor.getColumnIndex("pickup_date")));
                model.setPickUpPeriod(cursor.getString(cursor.getColumnIndex("pickup_date_period")));
                model.setDeliveryCollectionDate(cursor.getString(cursor.getColumnIndex("delivery_collection_date")));
                model.setDeliveryCollectionPeriod(cursor.getString(cursor.getColumnIndex("delivery_collection_date_period")));
                model.setReturnWarehouse(cursor.getInt(cursor.getColumnIndex("return_warehouse")));
                model.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                model.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
                model.setDialTime(cursor.getInt(cursor.getColumnIndex("dial_number_times")));
                model.setSummaryStatus(cursor.getInt(cursor.getColumnIndex("summary_status")));
                model.setSpecial_instruction(cursor.getString(cursor.getColumnIndex("special_instruction")));
                model.setToken_channel(cursor.getString(cursor.getColumnIndex("token_channel")));
                model.setToken_contact(cursor.getString(cursor.getColumnIndex("token_contact")));
                model.setSale_name(cursor.getString(cursor.getColumnIndex("sale_name")));
                model.setSale_contact_name(cursor.getString(cursor.getColumnIndex("sale_contact_name")));
                modelList.add(model);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        getDatabaseOperation().closeDatabase();
        return modelList;
    }

    /**
     * Returns the remark of the history entry with the highest sequence for the order, or null
     * when the order has no history.
     */
    public String getLatestRemark(int orderID) {
        String remark = null;
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM csl_order_status WHERE order_id = ? ORDER BY sequence DESC LIMIT 1", new String[]{String.valueOf(orderID)});
        if (cursor.getCount() > 0) {
            if (cursor.moveToNext())
                remark = cursor.getString(cursor.getColumnIndex("remark"));
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return remark;
    }

    /**
     * Returns the order's full status history, newest sequence first, or null when there is none.
     */
    public List<StatusHistoryModel> getStatusHistoryModelList(int orderID) {
        List<StatusHistoryModel> modelList = null;
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM csl_order_status WHERE order_id = ? ORDER BY sequence DESC", new String[]{String.valueOf(orderID)});
        if (cursor.getCount() > 0) {
            modelList = new ArrayList<>();
            while (cursor.moveToNext()) {
                StatusHistoryModel model = new StatusHistoryModel();
                model.setOrderID(cursor.getInt(cursor.getColumnIndex("order_id")));
                model.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
                model.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                model.setOriginalRunner(cursor.getString(cursor.getColumnIndex("original_runner")));
                model.setToRunner(cursor.getString(cursor.getColumnIndex("to_runner")));
                model.setFromStatus(cursor.getInt(cursor.getColumnIndex("from_status")));
                model.setToStatus(cursor.getInt(cursor.getColumnIndex("to_status")));
                model.setKind(cursor.getInt(cursor.getColumnIndex("kind")));
                model.setType(cursor.getInt(cursor.getColumnIndex("type")));
                model.setDate(cursor.getString(cursor.getColumnIndex("date")));
                modelList.add(model);
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return modelList;
    }

    /**
     * Returns the order's return photo records in ascending photo ID order, including all status
     * values, or null when there are none.
     */
    public List<SummaryRemarkItemModel> getSummaryRemarkItemModelList(int orderID) {
        List<SummaryRemarkItemModel> modelList = null;

        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM csl_order_return_photo WHERE order_id = ? ORDER BY photo_id ASC", new String[]{String.valueOf(orderID)});
        if (cursor.getCount() > 0) {
            modelList = new ArrayList<>();
            while (cursor.moveToNext()) {
                SummaryRemarkItemModel model = new SummaryRemarkItemModel();
                model.setOrderID(cursor.getInt(cursor.getColumnIndex("order_id")));
                model.setPhotoID(cursor.getInt(cursor.getColumnIndex("photo_id")));
                model.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                modelList.add(model);
            }
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return modelList;
    }

    /**
     * Appends an outgoing request to csl_api_queue for the given user. Most requests store their
     * body in the content column. Requests with API ID 8 store their body in a new file under
     * Setting.SUBMIT_REQUEST_PATH and keep only the file name in the row. getAutoSubmitModel
     * reverses this mapping when it reads the queue.
     */
    public void putRequestToQueue(String request, int apiID, int userID) {
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        ContentValues values = new ContentValues();
        values.clear();

        values.put("uid", userID);
        // The ID checked here must match the one getAutoSubmitModel checks. Otherwise a file name
        // would be submitted as the request body.
        if (apiID != 8) {
            values.put("content", request);
        } else {
            // Requests of this API are written to a file; the queue row keeps only the file name
            File submitRequestPathFile = new File(Setting.SUBMIT_REQUEST_PATH);
            if (!submitRequestPathFile.exists()) {
                submitRequestPathFile.mkdirs();
            }

            // A random UUID name keeps concurrent or repeated requests from overwriting each
            // other's files.
            String fileName = UUID.randomUUID().toString();
            File file = new File(Setting.SUBMIT_REQUEST_PATH, fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(request);
            } catch (IOException e) {
                // no queue row for a request that was not written: the caller learns it failed
                throw new UncheckedIOException(e);
            }
            // This line is reached only after the write succeeded, because a failed write throws
            // past it.
            values.put("content", fileName);
        }
        values.put("api", apiID);
        values.put("create_time", MyUtil.getCurrentTime());
        // Only requests with API ID 4 get an explicit priority of 0. Other rows keep the column's
        // default, which decides where they sort relative to these in getAutoSubmitModel.
        // deleteUpdateOrderInfoRequests removes rows with this same ID.
        if (apiID == 4) {
            values.put("priority",0);
        }

        // No id is supplied, so the insert does not collide on id. The replace rule applies only
        // if another unique constraint conflicts.
        database.insertWithOnConflict("csl_api_queue", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getDatabaseOperation().closeDatabase();
    }

    /**
     * Returns the head of one user's request queue, or null when the queue is empty. The caller is
     * expected to submit it and then remove it with deleteFinishedTask using the model's ID, so
     * the next call returns the following entry.
     */
    public AutoSubmitModel getAutoSubmitModel(int userID) {
        AutoSubmitModel model = null;

        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        // The queue is ordered by priority from highest to lowest, then by create_time from oldest
        // to newest. Of two rows with the same priority, the one created first is returned first.
        Cursor cursor = database.rawQuery("SELECT * FROM csl_api_queue WHERE uid = ? ORDER BY priority DESC,create_time ASC",new String[]{String.valueOf(userID)});
        if (cursor.moveToFirst()) {
            model = new AutoSubmitModel();
            model.setID(cursor.getInt(cursor.getColumnIndex("id")));
            model.setUserID(cursor.getInt(cursor.getColumnIndex("uid")));
            model.setApiID(cursor.getInt(cursor.getColumnIndex("api")));
            // For API ID 8 the content column holds a file name, so the body is read from that
            // file. If reading fails, the error is printed and the content is left unset while the
            // rest of the model is still returned.
            if (model.getApiID() == 8) {
                String fileName = cursor.getString(cursor.getColumnIndex("content"));
                File file = new File(Setting.SUBMIT_REQUEST_PATH, fileName);
                try {
                    model.setContent(MyUtil.readFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else model.setContent(cursor.getString(cursor.getColumnIndex("content")));
            model.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();
        return model;
    }

    /**
     * Removes one queue row by ID and reports whether a row was deleted. A second call with the
     * same ID returns false.
     */
    public boolean deleteFinishedTask(int taskID) {
        boolean success = false;

        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        int deletedRow = database.delete("csl_api_queue", "id = " + taskID, null);
        if (deletedRow > 0) success = true;
        getDatabaseOperation().closeDatabase();

        return success;
    }

    /**
     * Deletes every queued request with API ID 4 for all users, and returns true when at least one
     * was removed.
     */
    public boolean deleteUpdateOrderInfoRequests() {
        boolean updateSuccess = false;
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        int deletedRow = database.delete("csl_api_queue", "api = 4", null);
        if (deletedRow > 0) updateSuccess = true;
        getDatabaseOperation().closeDatabase();
        return updateSuccess;
    }

    /**
     * Reads one timestamp column from the first csl_update_time row. The name is spliced in as a
     * column name, so only the three fixed callers below pass it.
     */
    private String getUpdateTime(String name) {
        String time = null;
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM csl_update_time", null);
        if (cursor.moveToNext()) {
            time = cursor.getString(cursor.getColumnIndex(name));
        }

        // Both a missing row and an empty value fall back to Setting.DEFAULT_TIME. Callers
        // therefore always get a usable string, even before the first sync.
        if (MyUtil.isEmpty(time)) {
            time = Setting.DEFAULT_TIME;
        }
        cursor.close();
        getDatabaseOperation().closeDatabase();

        return time;
    }

    /**
     * Returns the server-side time stored by updateBasicInfo.
     */
    public String getBasicInfoUpdateTime() {
        return getUpdateTime("basic_info");
    }

    /**
     * Returns the device-side time that updateBasicInfo recorded when it stored the basic info.
     */
    public String getBasicInfoUpdateDeviceTime() {
        return getUpdateTime("basic_info_device");
    }

    /**
     * Returns the server-side time stored by updateOrderInfo.
     */
    public String getOrderInfoUpdateTime() {
        return getUpdateTime("order_info");
    }

    /**
     * Counts the queued requests of the current user by loading the same ordered query that
     * getAutoSubmitModel uses. It needs a stored user, because getUserModel returns null otherwise
     * and getUserID would throw.
     */
    public int getAutoSubmitModelCount(){
        int uid = getUserModel().getUserID();
        SQLiteDatabase database = getDatabaseOperation().openDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM csl_api_queue WHERE uid = ? ORDER BY priority DESC,create_time ASC",new String[]{String.valueOf(uid)});
        int count = cursor.getCount();
        cursor.close();
        DatabaseOperation.getDatabaseOperation().closeDatabase();
        return count;
    }
}
