// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

/**
 * The older, keyed form of Topic: its listeners get a key with each message.
 */
public class TopicPublisher {
	/**
	 * A keyed listener that can be added to a Topic; a Topic has no key, so
	 * the key is then null.
	 */
	public interface TopicListener<T> extends cc.alcina.framework.common.client.util.TopicListener<T> {
		void topicPublished(String key, T message);

		@Override
		default void topicPublished(T message) {
			topicPublished(null, message);
		}
	}
}
