/*
 * Declares the serializable search definition for cluster study roles. Its annotations register it
 * for serialization under the name ClusterStudyRole. They also allow only the nested criteria
 * group, whose criteria are text criteria. The constructor runs init, and both model-class methods
 * return ClusterStudyRole.
 */
package com.zalrito.mobilitylab.cs.cluster.role;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterSearchDefinition;
import com.zalrito.mobilitylab.cs.cluster.ClusterStudyRole;

@SearchDefinitionSerializationInfo("ClusterStudyRole")
@Bean
@TypeSerialization(properties = {
		@PropertySerialization(name = "criteriaGroups", types = ClusterStudyRoleSearchDefinition.ClusterStudyRoleCriteriaGroup.class, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class ClusterStudyRoleSearchDefinition
		extends
		ClusterSearchDefinition {
	// Calls init so an instance built with new is ready for use.
	public ClusterStudyRoleSearchDefinition() {
		init();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterStudyRole.class;
	}

	// Names the bindable type the query runs against and matches modelClass.
	public Class<? extends Bindable> queriedBindableClass() {
		return ClusterStudyRole.class;
	}

	// Allows only TextCriterion in this group's serialized criteria, matching the one text
	// searchable offered for roles.
	@TypeSerialization(properties = { @PropertySerialization(name = "criteria", defaultProperty = true, types = { TextCriterion.class }) })
	public static class ClusterStudyRoleCriteriaGroup
			extends
			EntityCriteriaGroup {
	}
}
