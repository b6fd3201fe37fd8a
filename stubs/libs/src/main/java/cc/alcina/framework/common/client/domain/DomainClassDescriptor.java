// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * How the domain store holds one class: loaded at warmup or (lazy) on first access, with lookups
 * by the given property paths and further projections (added in initialise()).
 */
public class DomainClassDescriptor<T> {
	public final Class<T> clazz;

	public boolean lazy;

	public final List<DomainProjection> projections = new ArrayList<>();

	protected final List<DomainStoreLookupDescriptor> lookupDescriptors = new ArrayList<>();

	public DomainClassDescriptor(Class<T> clazz, String... propertyIndexes) {
		this.clazz = clazz;
		for (String propertyIndex : propertyIndexes) {
			addLookup(new DomainStoreLookupDescriptor<>(clazz, propertyIndex));
		}
	}

	public void addLookup(DomainStoreLookupDescriptor lookupDescriptor) {
		lookupDescriptors.add(lookupDescriptor);
	}

	public List<DomainStoreLookupDescriptor> getLookupDescriptors() {
		return this.lookupDescriptors;
	}

	/**
	 * Creates the lookups (as projections); subclasses add their own projections after calling
	 * this.
	 */
	public void initialise() {
		for (DomainStoreLookupDescriptor lookupDescriptor : lookupDescriptors) {
			projections.add(lookupDescriptor.createLookup());
		}
	}

	/**
	 * Adds the object to (or removes it from) every projection.
	 */
	@SuppressWarnings("unchecked")
	public void index(T t, boolean add) {
		for (DomainProjection projection : projections) {
			if (add) {
				projection.insert(t);
			} else {
				projection.remove(t);
			}
		}
	}
}
