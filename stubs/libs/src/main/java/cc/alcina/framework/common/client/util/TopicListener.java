// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

/**
 * Receives the messages published on a Topic.
 */
@FunctionalInterface
public interface TopicListener<T> {
	void topicPublished(T message);
}
