// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * A change to a client's domain model, as delivered by the server.
 */
public interface DomainModelDelta {
	/**
	 * The domain objects the delta brings (or null).
	 */
	DomainModelHolder getDomainModelHolder();

	/**
	 * The transforms to apply, in order.
	 */
	java.util.Collection<DomainTransformEvent> getReplayEvents();

	/**
	 * True if the transforms were made here and not yet persisted remotely.
	 */
	boolean hasLocalOnlyTransforms();
}
