package unnamed;

/**
 * Base of the events posted through an {@link AsyncEventBus}. Callers subclass it with the data
 * they post.
 */
public class Event
{
}
