// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.action;

/**
 * Registry key: actions listed on the admin client's tools page.
 */
public interface ToolAction {
}
