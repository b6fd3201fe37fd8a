// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.domain.descriptor;

import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.domaintransform.PublicationCounter;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.publication.Publication;
import cc.alcina.framework.entity.persistence.domain.DomainStore;
import cc.alcina.framework.entity.persistence.domain.DomainStoreDescriptor;

/**
 * The publications part of the domain: adds the application's persistent publication classes the
 * descriptor does not hold yet (lazily loaded), and after warmup reports how many counters are
 * held.
 */
public class PublicationDomain {
	private static final PublicationDomain instance = new PublicationDomain();

	public static PublicationDomain get() {
		return instance;
	}

	private volatile int countersAtWarmup = -1;

	public void configureDescriptor(DomainStoreDescriptor descriptor) {
		for (Class<?> type : new Class<?>[] { Publication.class, PublicationCounter.class }) {
			Registry.query(PersistentImpl.class).addKeys(type).registrations().findFirst()
					.filter(c -> !descriptor.handles(c))
					.ifPresent(c -> descriptor.addClassDescriptor(c).lazy = true);
		}
	}

	/**
	 * The number of publication counters the store held at warmup (-1 before).
	 */
	public int getCountersAtWarmup() {
		return this.countersAtWarmup;
	}

	public void onWarmupComplete(DomainStore domainStore) {
		Class<?> counterClass = Registry.query(PersistentImpl.class)
				.addKeys(PublicationCounter.class).registrations().findFirst().orElse(null);
		countersAtWarmup = counterClass == null ? 0
				: (int) domainStore.stream((Class) counterClass).count();
	}
}
