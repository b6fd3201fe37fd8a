// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.transform;

import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequestException;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.transform.DomainTransformLayerWrapper;
import cc.alcina.framework.entity.transform.TransformPersistenceToken;

/**
 * Commits transform requests (the registered singleton; an application may register a subclass
 * that wraps submitAndHandleTransforms).
 */
@Registration.Singleton
public class TransformCommit {
	public static TransformCommit get() {
		return Registry.impl(TransformCommit.class);
	}

	public DomainTransformLayerWrapper commit(TransformPersistenceToken persistenceToken)
			throws DomainTransformRequestException {
		return submitAndHandleTransforms(persistenceToken);
	}

	protected DomainTransformLayerWrapper submitAndHandleTransforms(
			TransformPersistenceToken persistenceToken)
			throws DomainTransformRequestException {
		return new TransformPersister().persist(persistenceToken);
	}
}
