/*
 * Describes a search over StudySubject entities. It names StudySubject as the queried entity
 * class, holds its criteria in StudySubjectCriteriaGroup instances, and inherits id ordering from
 * DefaultIdOrder. The annotations let it be serialized under the name "StudySubject" and
 * registered by that serialization info. A group accepts text, site and study criteria, which are
 * evaluated by the handlers that return this class from handlesSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.studysubject;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;

@SearchDefinitionSerializationInfo("StudySubject")
@Bean
@TypeSerialization(properties = {
        @PropertySerialization(name = "criteriaGroups", types = {
                StudySubjectSearchDefinition.StudySubjectCriteriaGroup.class }, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class StudySubjectSearchDefinition extends EntitySearchDefinition.DefaultIdOrder {
    public StudySubjectSearchDefinition() {
        // Calling the inherited init here sets up every instance at creation, including those
        // built through this no-arg constructor.
        init();
    }

    @Override
    public <C extends Entity> Class<C> queriedEntityClass() {
        // The unchecked cast lets the caller choose C, so it holds only where StudySubject is the
        // type the caller expects.
        return (Class<C>) StudySubject.class;
    }

    // A new subject criterion type must be added to this types list, to StudySubjectSearchables
    // and to a matching handler.
    @TypeSerialization(properties = {
            @PropertySerialization(name = "criteria", defaultProperty = true, types = { TextCriterion.class,
                    SiteObjectCriterionPack.SiteObjectCriterion.class, com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion.class }) })
    public static class StudySubjectCriteriaGroup extends EntityCriteriaGroup {
    }

}
