// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * Registry key: the application's persistent (mapped) class for a framework
 * type is registered under (PersistentImpl, framework type).
 */
public final class PersistentImpl {
	private PersistentImpl() {
	}
}
