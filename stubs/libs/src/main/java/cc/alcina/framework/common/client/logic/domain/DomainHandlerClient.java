// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domain;

import java.util.stream.Stream;

import cc.alcina.framework.common.client.domain.DomainHandler;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

/**
 * DomainHandler of a client: the domain is the current TransformManager's
 * object store; creation and deletion are recorded as transforms.
 */
public class DomainHandlerClient implements DomainHandler {
	@Override
	public <V extends Entity> V create(Class<V> clazz) {
		return TransformManager.get().createDomainObject(clazz);
	}

	@Override
	public void delete(Entity entity) {
		TransformManager.get().deleteObject(entity);
	}

	@Override
	public <V extends Entity> V find(Class<V> clazz, long id) {
		return TransformManager.get().getObject(clazz, id, 0);
	}

	@Override
	public <V extends Entity> V find(Class<V> clazz, long id, long localId) {
		return TransformManager.get().getObject(clazz, id, localId);
	}

	@Override
	public <V extends Entity> Stream<V> stream(Class<V> clazz) {
		return TransformManager.get().getCollection(clazz).stream();
	}
}
