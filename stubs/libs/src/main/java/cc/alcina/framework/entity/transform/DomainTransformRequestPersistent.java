// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.transform;

import javax.persistence.MappedSuperclass;

import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;

/**
 * A stored transform request: the request (client instance, request id, chunk uuid, tag, events)
 * as a JPA mapped superclass. Mapped here: request id and tag; the application's entity subclass
 * maps id, chunk uuid and client instance. The events are not mapped on this side (each stored
 * event points to its request) and are filled by whoever loads them.
 */
@MappedSuperclass
public abstract class DomainTransformRequestPersistent extends DomainTransformRequest {
	private static final long serialVersionUID = 1L;

	@Override
	public int getRequestId() {
		return super.getRequestId();
	}

	@Override
	public String getTag() {
		return super.getTag();
	}

	@Override
	public void setRequestId(int requestId) {
		super.setRequestId(requestId);
	}

	@Override
	public void setTag(String tag) {
		super.setTag(tag);
	}
}
