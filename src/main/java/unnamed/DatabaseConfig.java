package unnamed;

/**
 * The one database file that every {@link DatabaseTable} keeps its table in.
 */
public final class DatabaseConfig {
    public static final String DATABASE_NAME = "tables.db";
}
