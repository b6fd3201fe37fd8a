/*
 * Declares the serializable search definition for LogRecord, registered under the name
 * "LogRecord". It extends BindableSearchDefinition, so the queried type is given as a Bindable
 * class rather than an entity class. Its criteriaGroups property accepts only the nested
 * LogRecordCriteriaGroup. That group's list of criterion types covers each criterion
 * LogRecordSearchables offers: text, message type, user, and created from and to.
 */
package com.zalrito.mobilitylab.cs.search.logrecord;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.search.BindableSearchDefinition;
import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.criterion.CreatedFromCriterion;
import cc.alcina.framework.common.client.domain.search.criterion.CreatedToCriterion;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.misc.search.LogMessageTypeEnumCriterion;
import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack;

@SearchDefinitionSerializationInfo("LogRecord")
@Bean
@TypeSerialization(properties = {
		@PropertySerialization(name = "criteriaGroups", types = LogRecordModelSearchDefinition.LogRecordCriteriaGroup.class, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class LogRecordModelSearchDefinition extends BindableSearchDefinition {
	// init() runs in the no-argument constructor, so every instance gets the base setup before
	// use.
	public LogRecordModelSearchDefinition() {
		init();
	}

	// Returns LogRecord directly as the queried class; no cast is needed because the return type
	// is bounded by Bindable.
	@Override
	public Class<? extends Bindable> queriedBindableClass() {
		return LogRecord.class;
	}

	// The criterion types that LogRecordSearchables offers. Any other criterion type must be
	// added here to serialize.
	@TypeSerialization(properties = {
			@PropertySerialization(name = "criteria", defaultProperty = true, types = {
					TextCriterion.class, LogMessageTypeEnumCriterion.class,
					MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion.class,
					CreatedFromCriterion.class, CreatedToCriterion.class }) })
	public static class LogRecordCriteriaGroup extends EntityCriteriaGroup {
	}
}
