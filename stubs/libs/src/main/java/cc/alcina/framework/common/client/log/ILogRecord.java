// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.log;

/**
 * A persisted log message. (The topic its persistence publishes to,
 * topicPersistentLog, waits for the Topic stand-in.)
 */
public interface ILogRecord {
	long getId();
}
