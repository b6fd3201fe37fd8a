// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.activity;

import java.util.ArrayList;
import java.util.List;

import cc.alcina.framework.gwt.client.place.CategoryNamePlace;

/**
 * Shows a list of categories (places to go to).
 */
public class DirectedCategoriesActivity
		extends DirectedActivity<CategoryNamePlace> {
	private List<CategoryNamePlace> categories = new ArrayList<>();

	public List<CategoryNamePlace> getCategories() {
		return this.categories;
	}

	public void setCategories(List<CategoryNamePlace> categories) {
		this.categories = categories;
	}
}
