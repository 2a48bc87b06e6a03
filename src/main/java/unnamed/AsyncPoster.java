/*
 * Runs each subscriber delivery on the bus's executor. enqueue wraps the event and subscriber in a
 * PendingPost, queues it first and then submits this Runnable, so the run that follows finds a
 * post; each run polls exactly one post and hands it to invokeSubscriber.
 */
package unnamed;

/**
 * Posts events in background.
 */
public class AsyncPoster 
implements Runnable, EventListener
{
	public final AsyncEventBus eventBus;
	public final PendingPostQueue queue;

	public AsyncPoster(AsyncEventBus eventBus)
	{
		this.eventBus = eventBus;
		queue = new PendingPostQueue();
	}

	@Override
	public void enqueue(Event event, Object subscriber) 
	{
		PendingPost pendingPost = PendingPost.obtainPendingPost(event, subscriber);
		queue.enqueue(pendingPost);
		eventBus.getExecutor().execute(this);
	}

	@Override
	public void run() 
	{
		PendingPost pendingPost = queue.poll();
		// Every enqueue queues one post before submitting one run, so an empty queue means a run
		// without its post.
		if (pendingPost == null) 
			throw new IllegalStateException("No pending post available");

		eventBus.invokeSubscriber(pendingPost);
	}
}
