// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

/**
 * Turns beans into text and back (Registry key: the implementation for the
 * platform is registered).
 */
public abstract class AlcinaBeanSerializer {
	public abstract <T> T deserialize(String serialized);

	public abstract String serialize(Object bean);
}
