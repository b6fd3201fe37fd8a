package com.zalrito.mobilitylab.util;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.mobilitylab.cs.persistent.HasDefaults;
import com.zalrito.mobilitylab.cs.persistent.Study;

import java.util.List;
import java.util.stream.Collectors;

public class StudyPropertyUtil {

	// Ensure each non-deleted Study has its default properties populated.
	public static void ensureEveryStudysProperties() {
		if (TransformManager.get().getObjectStore() != null) {
			// iterate over a copy of the studies
			List<Study> studies = Study.stream().collect(Collectors.toList());
			studies.forEach(study -> {
				if (study.provideDeleted()) {
					return;
				}
				ensureStudyProperties(study);
			});
		}
	}

	// Populate the Study's default properties if the user may write it.
	public static void ensureStudyProperties(Study study) {
		if (!PermissionsManager.get()
				.isPermitted(
						study,
						Study.class.getAnnotation(ObjectPermissions.class)
								.write())) {
			return;
		}
		Registry.query(HasDefaults.HasDefaultsHandler.class).addKeys(Study.class).impl()
				.populateDefaults(study);
	}
}
