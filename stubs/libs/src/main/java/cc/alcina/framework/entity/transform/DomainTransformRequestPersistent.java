// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.transform;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;

/**
 * A stored request of transforms: the client instance that sent it, its number in that client's
 * sequence (requestId), a unique chunk uuid, a tag, and its events. The application's entity
 * subclass maps id, client instance and events.
 */
@MappedSuperclass
public abstract class DomainTransformRequestPersistent
		extends Entity<DomainTransformRequestPersistent> {
	private static final long serialVersionUID = 1L;

	private String chunkUuid;

	private ClientInstance clientInstance;

	private int requestId;

	private String tag;

	private List<DomainTransformEventPersistent> events = new ArrayList<>();

	public String getChunkUuid() {
		return this.chunkUuid;
	}

	@Transient
	public ClientInstance getClientInstance() {
		return this.clientInstance;
	}

	@Transient
	public List<DomainTransformEventPersistent> getEvents() {
		return this.events;
	}

	public int getRequestId() {
		return this.requestId;
	}

	public String getTag() {
		return this.tag;
	}

	public void setChunkUuid(String chunkUuid) {
		this.chunkUuid = chunkUuid;
	}

	public void setClientInstance(ClientInstance clientInstance) {
		this.clientInstance = clientInstance;
	}

	public void setEvents(List<DomainTransformEventPersistent> events) {
		this.events = events;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
