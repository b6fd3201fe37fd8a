// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

/**
 * A criteria group of user criteria.
 */
public abstract class AbstractUserCriteriaGroup<C extends AbstractUserCriterion>
		extends CriteriaGroup<C> {
	private static final long serialVersionUID = 1L;
}
