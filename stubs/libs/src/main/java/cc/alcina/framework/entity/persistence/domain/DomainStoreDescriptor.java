// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cc.alcina.framework.common.client.domain.DomainClassDescriptor;
import cc.alcina.framework.common.client.logic.domaintransform.ClassRef;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.entity.transform.DomainTransformRequestPersistent;

/**
 * Which classes a domain store holds (one DomainClassDescriptor each) and the tasks run on the
 * objects it provides.
 */
public abstract class DomainStoreDescriptor {
	protected final Map<Class, DomainClassDescriptor> perClass = new LinkedHashMap<>();

	public final List<LazyLoadProvideTask> preProvideTasks = new ArrayList<>();

	public void addClasses(Class[] classes) {
		for (Class clazz : classes) {
			addClassDescriptor(clazz);
		}
	}

	/**
	 * Adds (or replaces) the descriptor of its class.
	 */
	public DomainClassDescriptor addClassDescriptor(DomainClassDescriptor descriptor) {
		perClass.put(descriptor.clazz, descriptor);
		return descriptor;
	}

	public DomainClassDescriptor addClassDescriptor(Class clazz, String... propertyIndexes) {
		return addClassDescriptor(new DomainClassDescriptor(clazz, propertyIndexes));
	}

	public Collection<DomainClassDescriptor> getClassDescriptors() {
		return perClass.values();
	}

	public abstract Class<? extends DomainTransformRequestPersistent> getDomainTransformRequestPersistentClass();

	public abstract Class<? extends ClassRef> getShadowClassRefClass();

	public abstract Class<? extends DomainTransformEvent> getShadowDomainTransformEventPersistentClass();

	public boolean handles(Class clazz) {
		return perClass.containsKey(clazz);
	}

	/**
	 * After the store has loaded: the stored class refs become the known ClassRefs.
	 */
	public void onWarmupComplete(DomainStore domainStore) {
		Class<? extends ClassRef> classRefClass = getShadowClassRefClass();
		if (classRefClass != null && handles(classRefClass)) {
			ClassRef.add(domainStore.list(classRefClass));
		}
	}
}
