// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.util.events.message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Passes messages from the application to the HTML page. dispatchMessageEvent
 * queues the message and tells the listeners; the page polls and takes queued
 * messages in order (nextMessage). The application registers its own
 * dispatcher (a subclass, e.g. one queue per page client) with
 * registerInstance; until then a plain one is used. The queue keeps at most
 * MAX_PENDING messages: when nothing polls, the oldest are dropped.
 */
public class MessageDispatcher {
	private static volatile MessageDispatcher instance;

	public static MessageDispatcher get() {
		MessageDispatcher result = instance;
		if (result == null) {
			synchronized (MessageDispatcher.class) {
				if (instance == null) {
					instance = new MessageDispatcher();
				}
				result = instance;
			}
		}
		return result;
	}

	public static synchronized void registerInstance(
			MessageDispatcher dispatcher) {
		instance = dispatcher;
	}

	public static final int MAX_PENDING = 1000;

	private final ConcurrentLinkedQueue<MessageEvent> pending = new ConcurrentLinkedQueue<>();

	private final List<Consumer<MessageEvent>> listeners = new CopyOnWriteArrayList<>();

	public void addListener(Consumer<MessageEvent> listener) {
		listeners.add(listener);
	}

	/**
	 * Queues the message for the page, then passes it to each listener.
	 */
	public void dispatchMessageEvent(MessageEvent event) {
		pending.add(event);
		while (pending.size() > MAX_PENDING) {
			pending.poll();
		}
		listeners.forEach(listener -> listener.accept(event));
	}

	/**
	 * Takes all queued messages, oldest first.
	 */
	public List<MessageEvent> drainMessages() {
		List<MessageEvent> result = new ArrayList<>();
		MessageEvent event;
		while ((event = pending.poll()) != null) {
			result.add(event);
		}
		return result;
	}

	/**
	 * Takes the oldest queued message, or null if there is none.
	 */
	public MessageEvent nextMessage() {
		return pending.poll();
	}

	public void removeListener(Consumer<MessageEvent> listener) {
		listeners.remove(listener);
	}
}
