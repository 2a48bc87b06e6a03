package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * Hands events to subscribers on its executor. A subscriber is any object with a public
 * {@code onEvent} method taking one parameter the event can be assigned to.
 */
public class AsyncEventBus
{
	private final Executor executor;

	public AsyncEventBus(Executor executor)
	{
		this.executor = executor;
	}

	public Executor getExecutor()
	{
		return executor;
	}

	public void invokeSubscriber(PendingPost pendingPost)
	{
		Event event = pendingPost.event;
		for (Method method : pendingPost.subscriber.getClass().getMethods())
		{
			Class<?>[] params = method.getParameterTypes();
			if (method.getName().equals("onEvent") && params.length == 1 && params[0].isInstance(event))
			{
				try
				{
					// A subscriber declared as a private or anonymous class still receives.
					method.setAccessible(true);
					method.invoke(pendingPost.subscriber, event);
				} catch (InvocationTargetException e)
				{
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e)
				{
					throw new IllegalStateException(e);
				}
				return;
			}
		}
		throw new IllegalArgumentException(pendingPost.subscriber.getClass().getName()
				+ " has no public onEvent method for " + event.getClass().getName());
	}
}
