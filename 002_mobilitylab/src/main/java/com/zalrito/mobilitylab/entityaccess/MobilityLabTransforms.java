/*
 * Replaces the registered TransformCommit at application priority, so that every transform
 * submission runs with an InPersistenceExTreeResolver available in the LooseContext.
 * submitAndHandleTransforms pushes a context frame, hands the whole commit to the superclass, and
 * then pops the frame.
 */
package com.zalrito.mobilitylab.entityaccess;

import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequestException;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.persistence.transform.TransformCommit;
import cc.alcina.framework.entity.transform.DomainTransformLayerWrapper;
import cc.alcina.framework.entity.transform.TransformPersistenceToken;

import com.zalrito.mobilitylab.cs.logic.MobilityLabPermissionsManagerExtensions;

@Registration.Singleton(value = TransformCommit.class, priority = Registration.Priority.APP)
public class MobilityLabTransforms extends TransformCommit {
	@Override
	protected DomainTransformLayerWrapper submitAndHandleTransforms(
			TransformPersistenceToken persistenceToken)
			throws DomainTransformRequestException {
		try {
			// A new resolver instance is pushed for each submission, stored under the
			// CONTEXT_EX_TREE_RESOLVER key from MobilityLabPermissionsManagerExtensions.
			LooseContext.pushWithKey(
					MobilityLabPermissionsManagerExtensions.CONTEXT_EX_TREE_RESOLVER,
					new InPersistenceExTreeResolver());
			return super.submitAndHandleTransforms(persistenceToken);
		} finally {
			// This runs whether the superclass returns or throws DomainTransformRequestException.
			// The frame therefore never outlives this call, and later work on the same thread
			// won't see the resolver.
			LooseContext.pop();
		}
	}
}
