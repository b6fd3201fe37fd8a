// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.persistence.client;

/**
 * The client's session: whether this is the one client instance that works
 * on the local store. A browser client shares the store between tabs; a
 * single JVM client always has it to itself.
 */
public abstract class ClientSession {
	public abstract boolean isSoleOpenTab();

	public abstract void appShutdown();
}
