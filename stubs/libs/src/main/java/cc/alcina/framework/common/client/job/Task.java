// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.job;

/**
 * A unit of work that can be run as a job; its name defaults to its class's
 * simple name.
 */
public interface Task {
	default String getName() {
		return getClass().getSimpleName();
	}
}
