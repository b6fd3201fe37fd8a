// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

import java.util.stream.Stream;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * Where Domain's operations are carried out (on a client: the
 * TransformManager's object store).
 */
public interface DomainHandler {
	<V extends Entity> V create(Class<V> clazz);

	void delete(Entity entity);

	<V extends Entity> V find(Class<V> clazz, long id);

	<V extends Entity> V find(Class<V> clazz, long id, long localId);

	<V extends Entity> Stream<V> stream(Class<V> clazz);
}
