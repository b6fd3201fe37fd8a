// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

import cc.alcina.framework.common.client.util.PropertyPath;

/**
 * Describes a lookup (index) of a domain class by a property path; the lookup itself is created
 * when the domain store initialises its descriptors.
 */
public class DomainStoreLookupDescriptor<T> {
	protected final Class<T> clazz;

	protected final PropertyPath propertyPath;

	private DomainLookup<Object, T> lookup;

	public DomainStoreLookupDescriptor(Class<T> clazz, String propertyPath) {
		this.clazz = clazz;
		this.propertyPath = new PropertyPath(propertyPath);
	}

	public synchronized DomainLookup<Object, T> createLookup() {
		if (lookup == null) {
			lookup = new DomainLookup<>(clazz, propertyPath,
					getLookupIndexClass(propertyPath));
		}
		return lookup;
	}

	/**
	 * The lookup (null until the store has initialised the descriptor).
	 */
	public DomainLookup<Object, T> getLookup() {
		return lookup;
	}

	/**
	 * The class index values are stored as (numbers are converted to it); null stores the values
	 * as read.
	 */
	public Class getLookupIndexClass(PropertyPath propertyPath) {
		return null;
	}

	public PropertyPath getPropertyPath() {
		return this.propertyPath;
	}
}
