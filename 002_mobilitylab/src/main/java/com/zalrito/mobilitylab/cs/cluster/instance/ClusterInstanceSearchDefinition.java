/*
 * Declares the serializable search definition for cluster instances. The annotations register the
 * type and tell the serializer that the default criteriaGroups property holds instance criteria
 * groups, whose own default criteria property holds text criteria. The constructor runs init(), so
 * a new instance is prepared without a separate call, and both model and queried classes name the
 * instance model.
 */
package com.zalrito.mobilitylab.cs.cluster.instance;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.cluster.ClusterInstance;
import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterSearchDefinition;

/**
 * The serialization name for this definition; it equals the simple name of ClusterInstance.
 */
@SearchDefinitionSerializationInfo("ClusterInstance")
@Bean
@TypeSerialization(
	properties = @PropertySerialization(name = "criteriaGroups", types = ClusterInstanceSearchDefinition.ClusterInstanceCriteriaGroup.class, defaultProperty = true))
@Registration(SearchDefinitionSerializationInfo.class)
public class ClusterInstanceSearchDefinition extends ClusterSearchDefinition {
	public ClusterInstanceSearchDefinition() {
		// Runs the base class setup on every construction, including the instances created by
		// ClusterInstancePlace.
		init();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterInstance.class;
	}

	/**
	 * Kept equal to modelClass so the bindable type that is queried and the model type stay the
	 * same.
	 */
	@Override
	public Class<? extends Bindable> queriedBindableClass() {
		return ClusterInstance.class;
	}

  /**
   * TextCriterion is the one criterion type declared for serialized instance groups, which matches
   * the single text pack offered for instances.
   */
  @TypeSerialization(
      properties = @PropertySerialization(name = "criteria", defaultProperty = true, types = TextCriterion.class))
  public static class ClusterInstanceCriteriaGroup
      extends EntityCriteriaGroup {}
}
