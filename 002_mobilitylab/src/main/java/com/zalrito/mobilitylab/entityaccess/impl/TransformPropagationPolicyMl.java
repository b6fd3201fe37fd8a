/*
 * Application transform propagation policy: every event is propagated, and an event's record is
 * persisted unless the propagation resolved for it has the value NONE.
 */
package com.zalrito.mobilitylab.entityaccess.impl;

import cc.alcina.framework.common.client.logic.domain.DomainTransformPropagation;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.transform.policy.TransformPropagationPolicy;

@Registration(value = TransformPropagationPolicy.class, priority = Registration.Priority.APP)
public class TransformPropagationPolicyMl extends TransformPropagationPolicy {
	@Override
	public boolean shouldPersistEventRecord(DomainTransformEvent event) {
		DomainTransformPropagation propagation = resolvePropagation(event);
		// Only NONE suppresses the record. Every other constant falls through to default and
		// persists it.
		switch (propagation.value()) {
		case NONE:
			return false;
		default:
			return true;
		}
	}

	@Override
	public boolean shouldPropagate(DomainTransformEvent event) {
		// Unconditional, so propagation doesn't depend on the resolved propagation value at all.
		return true;
	}
}
