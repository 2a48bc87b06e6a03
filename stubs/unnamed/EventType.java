package unnamed;

/** Stand-in for the outside analytics service's event types (see AppConfig). */
public enum EventType {
    APP_START
}
