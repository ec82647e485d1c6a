/*
 * Creates and opens the app's encrypted local SQLite database through the SQLCipher helper. The
 * file is edelivery.db, its password is whatever MyUtil.getAndroidID returns for the context, and
 * on first creation each statement in CREATE_TABLES runs in order. The tables hold the user,
 * update times, settings, lookup lists and shipper data. They also hold orders with their status
 * history, items, serial numbers and return photos, retry counters and a queue of API calls.
 */
package com.dortafen.edelivery.databases;

import android.content.Context;

import com.dortafen.edelivery.utils.MyUtil;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "edelivery.db";
    /**
     * The helper compares this with the version stored in the file and calls onUpgrade only when
     * this value is higher.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each entry is one CREATE TABLE statement. Order child tables use composite primary keys, for
     * example (order_id, sequence) for status history and (order_id, delivery_item_id,
     * serial_number_id) for serial numbers, so a plain insert of an existing key fails. No foreign
     * keys are declared. csl_api_queue alone uses AUTOINCREMENT, and its priority is 1 when an
     * insert omits it.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE csl_user (id INTEGER PRIMARY KEY, verify_code TEXT, courier_id INTEGER, first_name TEXT, last_name TEXT, " +
                    "courier_logo_id INTEGER, require_idle_period_password INTEGER, allow_idle_period INTEGER)",
            "CREATE TABLE csl_update_time (id INTEGER PRIMARY KEY, basic_info TEXT, basic_info_device TEXT, order_info TEXT)",
            "CREATE TABLE csl_system_setting (id INTEGER PRIMARY KEY, allowed_offline_time INTEGER, acknowledge_period INTEGER)",
            "CREATE TABLE csl_district (id INTEGER PRIMARY KEY, name TEXT, name_tc TEXT, name_sc TEXT, district_status INTEGER)",
            "CREATE TABLE csl_status (id INTEGER PRIMARY KEY, name TEXT, name_tc TEXT, name_sc TEXT, status INTEGER)",
            "CREATE TABLE csl_shipper_profile (shipper_id INTEGER PRIMARY KEY, shipper_name TEXT, shipper_code TEXT, logo_id INTEGER, " +
                    "locked INTEGER, status INTEGER)",
            "CREATE TABLE csl_shipper_setting (shipper_id INTEGER PRIMARY KEY, maximum_attempt_security_token INTEGER, " +
                    "pickup_password_enable INTEGER, pickup_password TEXT, return_password_enable INTEGER, return_password TEXT)",
            "CREATE TABLE csl_shipper_password_try_times (shipper_id INTEGER PRIMARY KEY, pickup_password TEXT, " +
                    "pickup_password_try_times INTEGER, return_password TEXT, return_password_try_times INTEGER)",
            "CREATE TABLE csl_code_library (code_id INTEGER PRIMARY KEY, code_display_name TEXT, code_display_name_tc TEXT, " +
                    "code_display_name_sc TEXT, reference_id INTEGER, kind INTEGER, status INTEGER)",
            "CREATE TABLE csl_order (order_id INTEGER PRIMARY KEY, order_type INTEGER, shipper_id INTEGER, shipper_code TEXT, " +
                    "courier_id INTEGER, shipment_id TEXT, order_number TEXT, shipper_contact_name TEXT, shipper_contact_phone TEXT, " +
                    "shipper_contact_email TEXT, consignee_company_name TEXT, consignee_company_address TEXT, district_id INTEGER, " +
                    "consignee_name TEXT, consignee_contact_number TEXT, consignee_email TEXT, consignee_office_number TEXT, " +
                    "job_priority INTEGER, runner_id INTEGER, security_token TEXT, pickup_required INTEGER, pickup_date TEXT, " +
                    "pickup_date_period TEXT, delivery_collection_date TEXT, delivery_collection_date_period TEXT, " +
                    "return_warehouse INTEGER, locked INTEGER, status INTEGER, finished INTEGER, special_instruction TEXT, " +
                    "token_channel TEXT, token_contact TEXT, sale_name TEXT, sale_contact_name TEXT)",
            "CREATE TABLE csl_order_status (order_id INTEGER, sequence INTEGER, remark TEXT, original_runner TEXT, to_runner TEXT, " +
                    "from_status INTEGER, to_status INTEGER, kind INTEGER, type INTEGER, date TEXT, PRIMARY KEY (order_id, sequence))",
            "CREATE TABLE csl_order_collect_item (order_id INTEGER, collect_item_id INTEGER, item_code TEXT, description TEXT, " +
                    "quantity TEXT, collected INTEGER, collected_quantity TEXT, status INTEGER, PRIMARY KEY (order_id, collect_item_id))",
            "CREATE TABLE csl_order_delivery_item (order_id INTEGER, delivery_item_id INTEGER, item_code TEXT, description TEXT, " +
                    "quantity TEXT, rejected INTEGER, rejected_quantity TEXT, status INTEGER, PRIMARY KEY (order_id, delivery_item_id))",
            "CREATE TABLE csl_order_serial_number (order_id INTEGER, delivery_item_id INTEGER, serial_number_id INTEGER, " +
                    "serial_number TEXT, status INTEGER, PRIMARY KEY (order_id, delivery_item_id, serial_number_id))",
            "CREATE TABLE csl_order_return_photo (order_id INTEGER, photo_id INTEGER, description TEXT, status INTEGER, " +
                    "PRIMARY KEY (order_id, photo_id))",
            "CREATE TABLE csl_order_token_try_times (order_id INTEGER PRIMARY KEY, token TEXT, token_try_times INTEGER)",
            "CREATE TABLE csl_dial_number (dial_number_order_id INTEGER PRIMARY KEY, dial_number_contact_number TEXT, " +
                    "dial_number_times INTEGER)",
            "CREATE TABLE csl_api_queue (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, content TEXT, api INTEGER, " +
                    "create_time TEXT, priority INTEGER DEFAULT 1)"
    };

    public DatabaseHelper(Context context) {
        // Opens with no database hook.
        this(context, null);
    }

    public DatabaseHelper(Context context, SQLiteDatabaseHook hook) {
        // The arguments are name, password, cursor factory, version, minimum supported version
        // (0), error handler, hook and write-ahead logging. The factory and error handler are
        // null, and write-ahead logging is off.
        super(context, DATABASE_NAME, MyUtil.getAndroidID(context), null, DATABASE_VERSION, 0, null, hook, false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no schema yet. A table added to CREATE_TABLES later does not
        // reach an existing database, because this method is not called for it again.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
