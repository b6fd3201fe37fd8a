/*
 * Declares the serializable search definition for cluster mobility lab groups. The annotations
 * register the type and tell the serializer that the default criteriaGroups property holds group
 * criteria groups, whose own default criteria property holds text criteria. The constructor runs
 * init(), so a new instance is prepared without a separate call, and both model and queried
 * classes name the group model.
 */
package com.zalrito.mobilitylab.cs.cluster.group;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.cluster.ClusterMobilityLabGroup;
import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterSearchDefinition;

/**
 * The serialization name for this definition; it equals the simple name of
 * ClusterMobilityLabGroup.
 */
@SearchDefinitionSerializationInfo("ClusterMobilityLabGroup")
@Bean
@TypeSerialization(
	properties = @PropertySerialization(name = "criteriaGroups", types = ClusterMobilityLabGroupSearchDefinition.ClusterMobilityLabGroupCriteriaGroup.class, defaultProperty = true))
@Registration(SearchDefinitionSerializationInfo.class)
public class ClusterMobilityLabGroupSearchDefinition
		extends ClusterSearchDefinition {
	public ClusterMobilityLabGroupSearchDefinition() {
		// Runs the base class setup on every construction, including the instances created by
		// ClusterMobilityLabGroupPlace.
		init();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterMobilityLabGroup.class;
	}

	/**
	 * Kept equal to modelClass so the bindable type that is queried and the model type stay the
	 * same.
	 */
	@Override
	public Class<? extends Bindable> queriedBindableClass() {
		return ClusterMobilityLabGroup.class;
	}

  /**
   * TextCriterion is the one criterion type declared for serialized group criteria, which matches
   * the single text pack offered for groups.
   */
  @TypeSerialization(
      properties = @PropertySerialization(name = "criteria", defaultProperty = true, types = TextCriterion.class))
  public static class ClusterMobilityLabGroupCriteriaGroup
      extends EntityCriteriaGroup {
  }
}
