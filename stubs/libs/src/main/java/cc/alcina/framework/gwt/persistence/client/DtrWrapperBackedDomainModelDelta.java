// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.persistence.client;

import java.util.Collection;

import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecordType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainModelDelta;
import cc.alcina.framework.common.client.logic.domaintransform.DomainModelHolder;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.HasRequestReplayId;

/**
 * A delta read back from the local store: the events of one stored request
 * (its DeltaApplicationRecord, the wrapper).
 */
public class DtrWrapperBackedDomainModelDelta
		implements DomainModelDelta, HasRequestReplayId {
	private final DeltaApplicationRecord wrapper;

	private transient DomainTransformRequest request;

	public DtrWrapperBackedDomainModelDelta(DeltaApplicationRecord wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public DomainModelHolder getDomainModelHolder() {
		return null;
	}

	@Override
	public Integer getDomainTransformRequestReplayId() {
		return wrapper.getRequestId();
	}

	@Override
	public Collection<DomainTransformEvent> getReplayEvents() {
		if (request == null) {
			request = DomainTransformRequest.fromString(wrapper.getText(),
					wrapper.getChunkUuidString());
		}
		return request.getEvents();
	}

	public DeltaApplicationRecord getWrapper() {
		return this.wrapper;
	}

	@Override
	public boolean hasLocalOnlyTransforms() {
		return wrapper
				.getType() == DeltaApplicationRecordType.LOCAL_TRANSFORMS_APPLIED;
	}
}
