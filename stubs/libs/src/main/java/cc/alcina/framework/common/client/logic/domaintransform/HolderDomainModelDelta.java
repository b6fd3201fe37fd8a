// Stand-in for the alcina framework (not published): a DomainModelDelta as a server's initial load hands it over.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * A delta that brings the domain objects of a holder (as the server's answer to the initial load)
 * and no transforms.
 */
public class HolderDomainModelDelta implements DomainModelDelta, Serializable {
	private static final long serialVersionUID = 1L;

	private final DomainModelHolder domainModelHolder;

	public HolderDomainModelDelta(DomainModelHolder domainModelHolder) {
		this.domainModelHolder = domainModelHolder;
	}

	@Override
	public DomainModelHolder getDomainModelHolder() {
		return this.domainModelHolder;
	}

	@Override
	public Collection<DomainTransformEvent> getReplayEvents() {
		return List.of();
	}

	@Override
	public boolean hasLocalOnlyTransforms() {
		return false;
	}
}
