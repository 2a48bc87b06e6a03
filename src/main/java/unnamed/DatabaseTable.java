/*
 * Base for tables that wrap a DatabaseHelper: the constructor builds the helper and initialises
 * the named table, and the query, insert and delete methods pass straight through to it, while
 * subclasses add record loading and insertion. Exceptions in the constructor, close and deleteAll
 * are sent to ErrorReporter rather than thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;

public abstract class DatabaseTable implements Closeable {
    public DatabaseHelper helper;
    /**
     * A failure here is reported and swallowed, so the object is still returned to the caller.
     */
    public DatabaseTable(Context context, String table, String table_name) {
        try {
            helper = new DatabaseHelper(context, table);
            File file = context.getDatabasePath(DatabaseConfig.DATABASE_NAME);
            if(file != null) {
                initTable(table_name);
            }
        } catch(Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }
    public final void initTable(String table) {
        helper.initTable(table);
    }
    public int getCount() {
        return helper.getCount();
    }

    @Override
    public synchronized void close() {
        try {
            helper.close();
        } catch(Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public synchronized boolean deleteAll(){
        try {
            return helper.deleteAll() ;
        } catch(Exception e) {
            ErrorReporter.getInstance().report(e);
        }

        // Returns false both when the helper reports failure and when an exception was reported.
        return false;
    }

    public Cursor queryLatest(String column, int limit, int offset) {
        // The limit string is "offset, limit", SQLite's skip-then-count form: queryLatest("date",
        // 20, 40) sorts by date descending, skips 40 rows and returns the next 20.
        return helper.query(null, null, null, null,
                null, column + " desc", offset + ", " + limit);
    }

    public Cursor queryByColumn(String column, String value, String index, int limitCount) {
        // Only value is bound as an argument; column and index go into the SQL text as given.
        String selection = column + "=? ";
        String[] selectionArgs = {value};
        return helper.query(null, selection,
                selectionArgs, null,
                null, index + " desc", ""+limitCount);
    }


    public long insert(ContentValues values){
        return helper.insert(null, values);
    }

    public boolean deleteById(long id) {
        String[] whereArgs = {id + ""};
        // True when at least one row with that _id was removed.
        return helper.delete("_id=? ", whereArgs) > 0;
    }

    public abstract ArrayList<Record> loadRange(final int from, final int howMany);
    public abstract long insertPair(String key, String value);
    public abstract boolean deleteRecord(long id);

}
