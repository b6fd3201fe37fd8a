// Stand-in for the alcina framework enum of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * How far a DomainTransformEvent has travelled: applied to the local object
 * (TO_LOCAL_BEAN), queued for storage (TO_STORAGE), or stored (ALL_COMMITTED).
 * Listeners are told of each stage.
 */
public enum CommitType {
	TO_LOCAL_BEAN, TO_STORAGE, ALL_COMMITTED
}
