// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

/**
 * A criterion naming one user; subclasses hold the user (and its id).
 */
public abstract class AbstractUserCriterion extends SearchCriterion {
	private static final long serialVersionUID = 1L;

	public AbstractUserCriterion() {
	}

	public AbstractUserCriterion(String displayName) {
		super(displayName);
	}
}
