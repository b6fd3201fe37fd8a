// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir;

/**
 * A helper (filter, validator) that needs the bean being edited: the form
 * passes it with setBindable before using the helper.
 */
public interface RequiresContextBindable<T> {
	void setBindable(T bindable);
}
