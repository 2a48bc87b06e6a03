package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Work sessions on SQLite: record stores one when it starts, save marks it finished when its
 * countdown completes. begin and commit wrap the calls in a transaction.
 */
public class StatsRecorder extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "stats.db";
    public static final String TABLE = "sessions";
    private static final int VERSION = 1;

    public StatsRecorder(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " start_time INTEGER NOT NULL, duration INTEGER NOT NULL, finished INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far: there is nothing to carry over.
        DebugLog.info("StatsRecorder onUpgrade: " + oldVersion + " -> " + newVersion);
    }

    public void begin() {
        getWritableDatabase().beginTransaction();
    }

    /** Ends the transaction begin opened, keeping its changes. */
    public void commit() {
        SQLiteDatabase db = getWritableDatabase();
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /** Stores an unfinished work session; returns its row id, or -1 if it could not be stored. */
    public long record(long startTime, long duration) {
        ContentValues values = new ContentValues();
        values.put("start_time", startTime);
        values.put("duration", duration);
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /** Marks the session finished; false if there is no such unfinished session. */
    public boolean save(long id) {
        ContentValues values = new ContentValues();
        values.put("finished", 1);
        return getWritableDatabase().update(TABLE, values, "_id=? AND finished=0", new String[]{String.valueOf(id)}) > 0;
    }
}
