// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

/**
 * What a stored delta record is: transforms made here and applied locally
 * (not yet known to a server), made here and persisted by the server, or a
 * delta received from the server.
 */
public enum DeltaApplicationRecordType {
	LOCAL_TRANSFORMS_APPLIED, LOCAL_TRANSFORMS_REMOTE_PERSISTED,
	REMOTE_DELTA_APPLIED
}
