// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain.search;


import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.search.CriteriaGroup;
import cc.alcina.framework.common.client.search.SearchDefinition;

/**
 * A search over objects of a Bindable class. init() (called by subclass
 * constructors) gives the definition one empty criteria group of each
 * CriteriaGroup class the subclass declares as a nested class.
 */
public abstract class BindableSearchDefinition extends SearchDefinition {
	private static final long serialVersionUID = 1L;

	public abstract Class<? extends Bindable> queriedBindableClass();

	protected void init() {
		if (!getCriteriaGroups().isEmpty()) {
			return;
		}
		for (Class<?> nested : getClass().getDeclaredClasses()) {
			if (CriteriaGroup.class.isAssignableFrom(nested)
					&& !java.lang.reflect.Modifier.isAbstract(nested.getModifiers())
					&& java.lang.reflect.Modifier.isStatic(nested.getModifiers())) {
				try {
					getCriteriaGroups().add((CriteriaGroup) nested
							.getDeclaredConstructor().newInstance());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
