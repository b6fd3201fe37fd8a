// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.domain.descriptor;

import cc.alcina.framework.common.client.job.Job;
import cc.alcina.framework.common.client.job.JobRelation;
import cc.alcina.framework.common.client.job.JobStateMessage;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.persistence.domain.DomainStore;
import cc.alcina.framework.entity.persistence.domain.DomainStoreDescriptor;

/**
 * The jobs part of the domain: adds the application's persistent job classes to the store, and
 * after warmup counts the persisted requests that touched jobs.
 */
public class JobDomain {
	private static final JobDomain instance = new JobDomain();

	public static JobDomain get() {
		return instance;
	}

	private volatile boolean warmedUp;

	private volatile long jobRequestsPersisted;

	public void configureDescriptor(DomainStoreDescriptor descriptor) {
		for (Class<?> type : new Class<?>[] { Job.class, JobRelation.class,
				JobStateMessage.class }) {
			Registry.query(PersistentImpl.class).addKeys(type).registrations().findFirst()
					.filter(c -> !descriptor.handles(c))
					.ifPresent(c -> descriptor.addClassDescriptor(c));
		}
	}

	public long getJobRequestsPersisted() {
		return this.jobRequestsPersisted;
	}

	public boolean isWarmedUp() {
		return this.warmedUp;
	}

	public void onDomainWarmupComplete(DomainStore.PersistenceEvents persistenceEvents) {
		persistenceEvents.topicPersisted.add(wrapper -> {
			if (wrapper.remoteEventsPersisted.stream().anyMatch(e -> e.getObjectClass() != null
					&& Job.class.isAssignableFrom(e.getObjectClass()))) {
				jobRequestsPersisted++;
			}
		});
		warmedUp = true;
	}
}
