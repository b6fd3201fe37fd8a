// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.log;

import cc.alcina.framework.common.client.util.Topic;

/**
 * A persisted log message. Its persistence publishes each stored record to
 * topicPersistentLog.
 */
public interface ILogRecord {
	Topic<ILogRecord> topicPersistentLog = Topic.create();

	long getId();
}
