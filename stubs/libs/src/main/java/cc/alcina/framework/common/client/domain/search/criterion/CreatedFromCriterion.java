// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain.search.criterion;

import cc.alcina.framework.common.client.search.DateCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.StandardSearchOperator;

/**
 * Objects created on or after the date.
 */
public class CreatedFromCriterion extends DateCriterion {
	private static final long serialVersionUID = 1L;

	public CreatedFromCriterion() {
		super("From", StandardSearchOperator.GREATER_THAN_OR_EQUAL_TO);
		setTargetPropertyName("creationDate");
	}
}
