// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.job;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A stored link between two jobs (its ends are declared by the
 * application's mapped subclass).
 */
public abstract class JobRelation extends Entity<JobRelation> {
	private static final long serialVersionUID = 1L;

}
