/*
 * Describes searches over Metric entities. It names Metric as the queried entity, and its
 * serialization annotations allow only MetricCriteriaGroup groups, whose criteria may only be
 * trial-object or text criteria. These are the two criterion types handled and offered elsewhere
 * in this package.
 */
package com.zalrito.mobilitylab.cs.search.metric;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack.TrialObjectCriterion;

@SearchDefinitionSerializationInfo("Metric")
@Bean
@TypeSerialization(properties = { @PropertySerialization(name = "criteriaGroups", types = MetricSearchDefinition.MetricCriteriaGroup.class, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class MetricSearchDefinition extends EntitySearchDefinition.DefaultIdOrder {
	public MetricSearchDefinition() {
		// The only constructor calls the inherited init, so every instance has run it, however it
		// was created.
		init();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <C extends Entity> Class<C> queriedEntityClass() {
		// The raw Class cast lets Metric.class satisfy any caller-chosen C; it is unchecked, so a
		// mismatched C fails only where the class is used.
		return (Class<C>) (Class) Metric.class;
	}

	@TypeSerialization(properties = { @PropertySerialization(name = "criteria", defaultProperty = true, types = {
			TrialObjectCriterion.class, TextCriterion.class }) })
	public static class MetricCriteriaGroup extends EntityCriteriaGroup {
	}
}
