// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel of messages: publish hands the message to each listener added
 * (in the order added); signal publishes a null message.
 */
public class Topic<T> {
	public static <T> Topic<T> create() {
		return new Topic<>();
	}

	private final List<TopicListener<T>> listeners = new CopyOnWriteArrayList<>();

	public void add(TopicListener<T> listener) {
		listeners.add(listener);
	}

	/**
	 * Adds a listener that runs the runnable on each message.
	 */
	public void add(Runnable runnable) {
		add(message -> runnable.run());
	}

	/**
	 * Adds (add true) or removes the listener.
	 */
	public void delta(TopicListener<T> listener, boolean add) {
		if (add) {
			add(listener);
		} else {
			remove(listener);
		}
	}

	public boolean hasListeners() {
		return !listeners.isEmpty();
	}

	public void publish(T message) {
		for (TopicListener<T> listener : listeners) {
			listener.topicPublished(message);
		}
	}

	public void remove(TopicListener<T> listener) {
		listeners.remove(listener);
	}

	public void signal() {
		publish(null);
	}
}
