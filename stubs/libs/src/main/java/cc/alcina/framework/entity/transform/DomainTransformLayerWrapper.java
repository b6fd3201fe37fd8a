// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.transform;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of persisting a transform request: the stored request and its stored events, in
 * order (filled while the request is being persisted).
 */
public class DomainTransformLayerWrapper {
	public DomainTransformRequestPersistent persistentRequest;

	public final List<DomainTransformEventPersistent> remoteEventsPersisted = new ArrayList<>();
}
