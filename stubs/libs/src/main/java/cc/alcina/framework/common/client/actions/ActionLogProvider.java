// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.actions;

/**
 * Registry key: where a client finds the logs of the actions it performed
 * (the application registers its provider).
 */
public interface ActionLogProvider {
}
