/*
 * Search definition for cluster studies. Its annotations register it under the "ClusterStudy" key
 * and gate it by a permission rule. They also limit the serialized content to
 * ClusterStudyCriteriaGroup groups that hold only TextCriterion criteria, which pairs it with the
 * text criterion handler in this package.
 */
package com.zalrito.mobilitylab.cs.cluster.study;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterSearchDefinition;
import com.zalrito.mobilitylab.cs.cluster.ClusterStudy;

@SearchDefinitionSerializationInfo("ClusterStudy")
@Bean
@TypeSerialization(properties = @PropertySerialization(name = "criteriaGroups", defaultProperty = true, types = ClusterStudySearchDefinition.ClusterStudyCriteriaGroup.class))
@Permission(rule = "RULE_SEARCH_CLUSTER_STUDIES")
@Registration({ SearchDefinitionSerializationInfo.class })
public class ClusterStudySearchDefinition extends ClusterSearchDefinition {
	// Running the inherited init() here means every new instance is set up before use, including
	// the ones the place creates.
	public ClusterStudySearchDefinition() {
		init();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterStudy.class;
	}

	// Both this and modelClass return ClusterStudy, the type the text handler tests against.
	@Override
	public Class<? extends Bindable> queriedBindableClass() {
		return ClusterStudy.class;
	}

	// Narrows the group's default criteria property to TextCriterion.
	@TypeSerialization(properties = @PropertySerialization(name = "criteria", defaultProperty = true, types = TextCriterion.class))
	public static class ClusterStudyCriteriaGroup
			extends EntityCriteriaGroup {
	}
}
