package unnamed;

/**
 * Logging settings: the tag that DebugLog prints under. A Builder collects the settings and
 * apply() puts them in force.
 */
public final class LogConfig {

    /** Null until a builder applies a tag; LogcatPrinter then prints "NO_TAG". */
    public static volatile String tag;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String tag;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public void apply() {
            LogConfig.tag = tag;
        }
    }
}
