package unnamed;

/**
 * Takes an event for one subscriber and delivers it later.
 */
public interface EventListener
{
	void enqueue(Event event, Object subscriber);
}
