package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens {@link DatabaseConfig#DATABASE_NAME} and reads and writes one table of it. Tables hold
 * key/value {@link Record}s under an _id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private String table;

    public DatabaseHelper(Context context, String table) {
        super(context, DatabaseConfig.DATABASE_NAME, null, DATABASE_VERSION);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    /** Creates the named table unless the database already has it; the later calls read and write it. */
    public void initTable(String name) {
        createTable(getWritableDatabase(), name);
        table = name;
    }

    private static void createTable(SQLiteDatabase db, String name) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    /** Deletes every row and says whether the table is empty afterwards. */
    public boolean deleteAll() {
        getWritableDatabase().delete(table, null, null);
        return getCount() == 0;
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }

    public long insert(String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
