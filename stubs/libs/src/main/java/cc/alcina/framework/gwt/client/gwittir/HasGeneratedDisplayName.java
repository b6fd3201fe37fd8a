// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir;

/**
 * An object whose display name is generated from its properties (e.g. type
 * and id) rather than stored.
 */
public interface HasGeneratedDisplayName {
	String generatedDisplayName();
}
