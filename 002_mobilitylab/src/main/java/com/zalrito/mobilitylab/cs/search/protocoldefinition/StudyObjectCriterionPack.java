/*
 * Lets protocol-definition searches filter by study. The handler reuses the study criterion type
 * from the study search package and supplies a mapper from each protocol definition to its study,
 * which the base truncated-object handler interface consumes.
 */
package com.zalrito.mobilitylab.cs.search.protocoldefinition;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion;

import java.util.function.Function;

public class StudyObjectCriterionPack {
	public static class StudyCriterionHandler
			extends ProtocolDefinitionCriterionHandler<StudyObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<ProtocolDefinition, Study, StudyObjectCriterion> {
		@Override
		public Function<ProtocolDefinition, Study> getLinkedObjectMapper() {
			return o -> o.provideStudy();
		}
	}
}
