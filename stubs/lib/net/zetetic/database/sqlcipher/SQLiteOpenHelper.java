/*
 * Stand-in for SQLCipher for Android's open helper, over Android's own SQLiteOpenHelper. The password
 * is not used: nothing is encrypted. The hook runs on each connection as SQLCipher would run it.
 */
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.DatabaseErrorHandler;

/**
 * Wraps Android's open helper, passing its callbacks and databases on as SQLCipher types.
 */
public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper mHelper;

    public SQLiteOpenHelper(Context context, String name, String password, SQLiteDatabase.CursorFactory factory, int version,
                            int minimumSupportedVersion, DatabaseErrorHandler errorHandler, SQLiteDatabaseHook databaseHook,
                            boolean enableWriteAheadLogging) {
        // The factory and minimumSupportedVersion are ignored here, whereas SQLCipher's helper
        // would recreate a database older than that minimum.
        mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version, errorHandler) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                if (databaseHook != null) {
                    SQLiteConnection connection = new SQLiteConnection(db);
                    databaseHook.preKey(connection);
                    databaseHook.postKey(connection);
                }
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
        mHelper.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return new SQLiteDatabase(mHelper.getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
