/*
 * Declares the search definition for DeviceLogMessage entities. It names the queried entity class,
 * and its serialization annotations fix which criteria group and which criterion types a
 * serialized definition may contain. Groups hold device-object and text criteria, which matches
 * the two handlers in this package.
 */
package com.zalrito.mobilitylab.cs.search.devicelogmessage;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceLogMessage;

/**
 * Registered under SearchDefinitionSerializationInfo with the key given here. The criteriaGroups
 * property is the default serialized property and is declared to accept only
 * DeviceLogMessageCriteriaGroup.
 */
@SearchDefinitionSerializationInfo("DeviceLogMessage")
@Bean
@TypeSerialization(properties = { @PropertySerialization(name = "criteriaGroups", types = {
		DeviceLogMessageSearchDefinition.DeviceLogMessageCriteriaGroup.class }, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class DeviceLogMessageSearchDefinition
		extends EntitySearchDefinition.DefaultIdOrder {
	// Runs the inherited init() on every construction, so a new instance is set up before any
	// criteria are added.
	public DeviceLogMessageSearchDefinition() {
		init();
	}

	// The unchecked cast lets this generic method return a fixed class: callers get
	// DeviceLogMessage.class whatever C they infer.
	@Override
	public <C extends Entity> Class<C> queriedEntityClass() {
		return (Class<C>) DeviceLogMessage.class;
	}

	// Within a group, criteria serialize as the default property and are limited to two types: the
	// device-object criterion from the device package and TextCriterion.
	@TypeSerialization(properties = { @PropertySerialization(name = "criteria", defaultProperty = true, types = {
							com.zalrito.mobilitylab.cs.search.device.DeviceObjectCriterionPack.DeviceObjectCriterion.class,
							TextCriterion.class }) })
	public static class DeviceLogMessageCriteriaGroup
			extends EntityCriteriaGroup {
	}
}
