package unnamed;

/**
 * One key/value row of a {@link DatabaseTable}.
 */
public class Record {
    public final long id;
    public final String key;
    public final String value;

    public Record(long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }
}
