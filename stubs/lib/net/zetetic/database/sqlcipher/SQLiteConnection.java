/*
 * Stand-in for SQLCipher for Android's connection, as handed to a SQLiteDatabaseHook: runs a raw
 * statement on Android's own SQLite.
 */
package net.zetetic.database.sqlcipher;

import android.os.CancellationSignal;

public class SQLiteConnection {
    private final android.database.sqlite.SQLiteDatabase mDatabase;

    SQLiteConnection(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    public void executeRaw(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        // bindArgs and cancellationSignal are ignored here.
        mDatabase.rawQuery(sql, null).close();
    }
}
