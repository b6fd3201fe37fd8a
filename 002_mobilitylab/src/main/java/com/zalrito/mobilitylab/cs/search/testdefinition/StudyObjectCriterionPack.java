/*
 * Filters test definitions by the study they belong to. Each TestDefinition is mapped to its Study
 * through provideStudy for the truncated-object handler contract. The class shares its simple name
 * with the study-subject version, but its superclass binds it to TestDefinitionSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.testdefinition;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.function.Function;

public class StudyObjectCriterionPack {
	
	public static class StudyCriterionHandler extends TestDefinitionCriterionHandler<com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion> 
	        implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<TestDefinition, Study, com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion> {

        @Override
        public Function<TestDefinition, Study> getLinkedObjectMapper() {
            // Each call builds a new, stateless lambda.
            return o -> o.provideStudy();
        }
        
    }

}
