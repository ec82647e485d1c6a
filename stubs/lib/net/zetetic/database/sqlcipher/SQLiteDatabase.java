/*
 * Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), which no registry here serves.
 * Only the members eDelivery calls, over Android's own SQLite: nothing is encrypted.
 */
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;

public class SQLiteDatabase {
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    /**
     * This is empty, unlike SQLCipher's interface, which declares a method that builds cursors.
     */
    public interface CursorFactory {
    }

    /**
     * Every call passes straight to this platform database, so no password is needed to open the
     * file, unlike an SQLCipher database.
     */
    private final android.database.sqlite.SQLiteDatabase mDatabase;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDatabase.rawQuery(sql, selectionArgs);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return mDatabase.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        return mDatabase.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDatabase.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public String getPath() {
        return mDatabase.getPath();
    }
}
