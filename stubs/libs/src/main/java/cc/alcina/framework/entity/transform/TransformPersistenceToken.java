// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.transform;

import java.util.List;

import javax.persistence.EntityManager;

import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;

/**
 * A transform request to persist: its events, the client instance that sent it, its request id
 * and chunk uuid, and the EntityManager to persist with.
 */
public class TransformPersistenceToken {
	private final List<DomainTransformEvent> events;

	private final ClientInstance clientInstance;

	private final int requestId;

	private final String chunkUuid;

	private final EntityManager entityManager;

	public TransformPersistenceToken(List<DomainTransformEvent> events,
			ClientInstance clientInstance, int requestId, String chunkUuid,
			EntityManager entityManager) {
		this.events = events;
		this.clientInstance = clientInstance;
		this.requestId = requestId;
		this.chunkUuid = chunkUuid;
		this.entityManager = entityManager;
	}

	public String getChunkUuid() {
		return this.chunkUuid;
	}

	public ClientInstance getClientInstance() {
		return this.clientInstance;
	}

	public EntityManager getEntityManager() {
		return this.entityManager;
	}

	public List<DomainTransformEvent> getEvents() {
		return this.events;
	}

	public int getRequestId() {
		return this.requestId;
	}
}
