package unnamed;

/**
 * One event waiting to be handed to its subscriber.
 */
public final class PendingPost
{
	public final Event event;
	public final Object subscriber;

	private PendingPost(Event event, Object subscriber)
	{
		this.event = event;
		this.subscriber = subscriber;
	}

	public static PendingPost obtainPendingPost(Event event, Object subscriber)
	{
		return new PendingPost(event, subscriber);
	}
}
