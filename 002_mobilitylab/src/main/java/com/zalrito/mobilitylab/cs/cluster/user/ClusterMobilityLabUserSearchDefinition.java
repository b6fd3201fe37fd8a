/*
 * Search definition for ClusterMobilityLabUser records, registered under the
 * "ClusterMobilityLabUser" key. Its serialization annotations allow only
 * ClusterMobilityLabUserCriteriaGroup groups, and each group holds only TextCriterion criteria,
 * which matches the text handler in this package.
 */
package com.zalrito.mobilitylab.cs.cluster.user;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.cluster.ClusterMobilityLabUser;
import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterSearchDefinition;

@SearchDefinitionSerializationInfo("ClusterMobilityLabUser")
@Bean
@TypeSerialization(properties = @PropertySerialization(name = "criteriaGroups", defaultProperty = true, types = ClusterMobilityLabUserSearchDefinition.ClusterMobilityLabUserCriteriaGroup.class))
@Registration({ SearchDefinitionSerializationInfo.class })
public class ClusterMobilityLabUserSearchDefinition extends
		ClusterSearchDefinition {
	// Calling the inherited init() in the constructor sets up every instance before use, including
	// the ones the place creates.
	public ClusterMobilityLabUserSearchDefinition() {
		init();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterMobilityLabUser.class;
	}

	// Returns the same class as modelClass, which is the type the text handler's test receives.
	@Override
	public Class<? extends Bindable> queriedBindableClass() {
		return ClusterMobilityLabUser.class;
	}

	// Restricts the group's default criteria property to TextCriterion, so other criterion types
	// are not part of this serialized form.
	@TypeSerialization(properties = @PropertySerialization(name = "criteria", defaultProperty = true, types = TextCriterion.class))
	public static class ClusterMobilityLabUserCriteriaGroup
			extends EntityCriteriaGroup {
	}
}
