// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.events.message;

import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The application's message dispatcher: each page client (its message
 * client id) has its own queue and gets every message dispatched after its
 * first poll. getPendingMessage waits up to POLL_WAIT_MS for a message and
 * returns null if none came; after shutdown it returns null at once.
 */
public class MessageDispatcherRcpImpl extends MessageDispatcher {
	public static final long POLL_WAIT_MS = 1000;

	public static MessageDispatcherRcpImpl cast() {
		MessageDispatcher dispatcher = MessageDispatcher.get();
		if (!(dispatcher instanceof MessageDispatcherRcpImpl)) {
			synchronized (MessageDispatcher.class) {
				dispatcher = MessageDispatcher.get();
				if (!(dispatcher instanceof MessageDispatcherRcpImpl)) {
					dispatcher = new MessageDispatcherRcpImpl();
					MessageDispatcher.registerInstance(dispatcher);
				}
			}
		}
		return (MessageDispatcherRcpImpl) dispatcher;
	}

	public static MessageDispatcherRcpImpl get() {
		return cast();
	}

	private final Map<Long, LinkedBlockingQueue<MessageEvent>> clientQueues = new ConcurrentHashMap<>();

	private volatile boolean shutdown;

	@Override
	public void dispatchMessageEvent(MessageEvent event) {
		for (LinkedBlockingQueue<MessageEvent> queue : clientQueues.values()) {
			queue.add(event);
			while (queue.size() > MAX_PENDING) {
				queue.poll();
			}
		}
		super.dispatchMessageEvent(event);
	}

	public MessageEvent getPendingMessage(long clientId) {
		LinkedBlockingQueue<MessageEvent> queue = clientQueues.computeIfAbsent(clientId,
				id -> new LinkedBlockingQueue<>());
		if (shutdown) {
			return queue.poll();
		}
		try {
			return queue.poll(POLL_WAIT_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public boolean isShutdown() {
		return shutdown;
	}

	/**
	 * Stops waiting polls: from now on getPendingMessage returns at once.
	 */
	public void shutdown() {
		shutdown = true;
	}
}
