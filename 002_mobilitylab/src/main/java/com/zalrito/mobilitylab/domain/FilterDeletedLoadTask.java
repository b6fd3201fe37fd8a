/*
 * Hides entities marked deleted when the domain store provides objects. filterDeletedObjects
 * decides on each call, from admin rights, configuration and LooseContext flags, whether hiding
 * applies. filter checks one object, and wrap filters a whole stream. The lazy-load hooks are
 * empty or pass-throughs, so the task only filters. MobilityLabDomainDescriptor registers one
 * instance, built with a null class, as a pre-provide task.
 */
package com.zalrito.mobilitylab.domain;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.Configuration;
import cc.alcina.framework.entity.persistence.domain.LazyLoadProvideTask;
import cc.alcina.framework.entity.transform.ThreadlocalTransformManager;

import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.entityaccess.MobilityLabPersistence;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FilterDeletedLoadTask<T extends Entity> extends LazyLoadProvideTask<T> {
	/**
	 * Returns false, which shows deleted objects, for an admin with projectDeletedObjects
	 * configured. It also returns false when the current LooseContext marks deletion, projecting
	 * deleted objects or loading for a transform. The answer depends on the calling thread's
	 * context at the time of the call.
	 */
	public static boolean filterDeletedObjects() {
		if (PermissionsManager.get().isAdmin()
				&& Configuration.is(MobilityLabPersistence.class, "projectDeletedObjects")) {
			return false;
		}
		if (LooseContext.is(MxEntity.CONTEXT_IN_DELETION)) {
			return false;
		}
		if (LooseContext.is(MxEntity.CONTEXT_PROJECT_DELETED_OBJECTS)) {
			return false;
		}
		if (LooseContext.is(ThreadlocalTransformManager.CONTEXT_LOADING_FOR_TRANSFORM)) {
			return false;
		}
		return true;
	}

	public FilterDeletedLoadTask(Class<T> clazz) {
		super(clazz);
	}

	protected boolean checkShouldLazyLoad(List toLoad) {
		return true;
	}

	@Override
	public boolean filter(T t) {
		// Only MxEntity objects can be rejected here; everything else, and every object when
		// filtering is off, falls through to super.filter.
		if (filterDeletedObjects() && t instanceof MxEntity) {
			if (((MxEntity) t).provideDeleted()) {
				return false;
			}
		}
		return super.filter(t);
	}

	protected Object getLockObject() {
		return null;
	}

	protected void lazyLoad(Collection objects) {
	}

	protected void loadDependents(List requireLoad) throws Exception {
	}

	/**
	 * Duplicates are dropped using equals, so [a, b, a] becomes [a, b], with first-seen order
	 * kept.
	 */
	protected synchronized List requireLazyLoad(Collection objects) {
		return (List) objects.stream().distinct().collect(Collectors.toList());
	}

	public void run(Class clazz, Collection<T> objects, boolean topLevel) throws Exception {
	}

	/**
	 * The filtering decision is made once, when wrap is called, not again for each element as the
	 * stream runs.
	 */
	public Stream<T> wrap(Stream<T> stream) {
		if (filterDeletedObjects()) {
			return stream.filter(t -> {
				if (t instanceof MxEntity) {
					if (((MxEntity) t).provideDeleted()) {
						return false;
					}
				}
				return true;
			});
		}
		return stream;
	}
}
