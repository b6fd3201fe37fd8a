// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.job;

/**
 * A task whose fields hold transient data (e.g. passwords) that is not to be
 * stored with its job.
 */
public interface TransientFieldTask extends Task {
}
