// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

/**
 * An object with a name for showing to users.
 */
public interface HasDisplayName {
	String displayName();
}
