// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.place;

import cc.alcina.framework.common.client.domain.search.BindableSearchDefinition;
import cc.alcina.framework.common.client.util.CommonUtils;

/**
 * A place showing objects of a bindable model: one object (id not 0) or the
 * results of the place's search definition (a new one per place).
 */
public abstract class BindablePlace<SD extends BindableSearchDefinition>
		extends BasePlace {
	public long id;

	public SD def = createSearchDefinition();

	public SD getDef() {
		return this.def;
	}

	public long getId() {
		return this.id;
	}

	/**
	 * The plural name of what the place lists.
	 */
	public String provideCategoryString() {
		return provideCategoryString(0, false);
	}

	/**
	 * The name of what the place lists, for the given count (with the count
	 * if withCount): from the place class name without "Place".
	 */
	public String provideCategoryString(int count, boolean withCount) {
		return CommonUtils.pluralise(
				CommonUtils.deInfix(
						getClass().getSimpleName().replaceFirst("Place$", "")),
				count, withCount);
	}

	public void setDef(SD def) {
		this.def = def;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String toNameString() {
		return provideCategoryString();
	}

	protected abstract SD createSearchDefinition();
}
