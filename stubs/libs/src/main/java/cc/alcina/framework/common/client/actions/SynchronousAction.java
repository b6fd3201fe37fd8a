// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.actions;

/**
 * Marks an action whose caller waits for it to finish (it is not run as a
 * background job).
 */
public interface SynchronousAction {
}
