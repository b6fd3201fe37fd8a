/*
 * Resolves the study subject of an entity by scanning the trials known to a TransformManager,
 * either one passed in or the global one. Only objects whose class is exactly DataUpload are
 * handled; any other class throws UnsupportedOperationException.
 */
package com.zalrito.mobilitylab.cs.logic;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;

@Reflected
@Registration.Singleton(value = HasStudySubjectResolver.class)
public class HasStudySubjectResolverClient implements HasStudySubjectResolver {
	private TransformManager transformManager;

	public HasStudySubjectResolverClient() {
	}

	public HasStudySubjectResolverClient(TransformManager transformManager) {
		this.transformManager = transformManager;
	}

	@Override
	public StudySubject getStudySubject(Entity entity) {
		if (entity.getClass() == DataUpload.class) {
			// Linear scan over every Trial; the first whose data upload equals the entity supplies
			// its study subject, and null is returned when none matches.
			return getTransformManager().getCollection(Trial.class).stream()
					.filter(t -> entity.equals(t.getDataUpload())).findFirst().map(trial -> trial.provideStudySubject())
					.orElse(null);
		}
		throw new UnsupportedOperationException();
	}

	protected TransformManager getTransformManager() {
		return transformManager != null ? transformManager : TransformManager.get();
	}
}
