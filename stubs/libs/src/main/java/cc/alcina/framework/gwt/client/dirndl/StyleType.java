// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl;

/**
 * An enum of CSS class names used by the client's renderers.
 */
public interface StyleType {
}
