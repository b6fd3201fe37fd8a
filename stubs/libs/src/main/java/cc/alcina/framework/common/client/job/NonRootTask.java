// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.job;

/**
 * A task that runs as its caller, not with root permissions.
 */
public interface NonRootTask extends Task {
}
