// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain.search.criterion;

import cc.alcina.framework.common.client.search.DateCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.StandardSearchOperator;

/**
 * Objects created on or before the date.
 */
public class CreatedToCriterion extends DateCriterion {
	private static final long serialVersionUID = 1L;

	public CreatedToCriterion() {
		super("To", StandardSearchOperator.LESS_THAN_OR_EQUAL_TO);
		setTargetPropertyName("creationDate");
	}
}
