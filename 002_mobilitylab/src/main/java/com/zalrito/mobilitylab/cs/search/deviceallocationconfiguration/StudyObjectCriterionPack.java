/*
 * Lets a configuration search filter by study. The handler binds the shared StudyObjectCriterion
 * to configuration searches and maps each configuration to its Study for the inherited
 * truncated-object comparison.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion;

import java.util.function.Function;

public class StudyObjectCriterionPack {
	public static class StudyCriterionHandler
			extends
			DeviceAllocationConfigurationCriterionHandler<StudyObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<DeviceAllocationConfiguration, Study, StudyObjectCriterion> {
		@Override
		public Function<DeviceAllocationConfiguration, Study>
				getLinkedObjectMapper() {
			// Yields null for a configuration with no study, the case the text handler guards with
			// an empty string.
			return o -> o.getStudy();
		}
	}
}
