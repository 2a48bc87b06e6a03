package unnamed;

import java.util.ArrayDeque;

/**
 * First in, first out. Posts are added on the posting thread and taken on the executor's thread,
 * so both calls hold the queue's lock.
 */
public final class PendingPostQueue
{
	private final ArrayDeque<PendingPost> posts = new ArrayDeque<>();

	public synchronized void enqueue(PendingPost pendingPost)
	{
		posts.addLast(pendingPost);
	}

	/** Returns the oldest post, or null when none is waiting. */
	public synchronized PendingPost poll()
	{
		return posts.pollFirst();
	}
}
