// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

/**
 * The states of the client start-up handshake, in the order they are
 * normally reached (the HELLO_/LOCAL_/REMOTE_ states belong to the object
 * loading inside LoadObjectsPlayer).
 */
public enum HandshakeState {
	SYNCHRONOUS_SERVICES_INITIALISED, ASYNC_SERVICES_INITIALISED,
	SERVICES_INITIALISED, OFFLINE_TRANSFORMS_UPLOADED, HELLO_OK_REQUIRES_REMOTE,
	HELLO_OFFLINE_REQUIRES_LOCAL, OBJECTS_LOADED_FROM_REMOTE,
	LOCAL_DELTAS_RETRIEVED, OBJECT_DATA_LOADED, OBJECT_DATA_LOAD_FAILED,
	OBJECTS_UNWRAPPED_AND_REGISTERED, OBJECTS_FATAL_DESERIALIZATION_EXCEPTION,
	SETUP_AFTER_OBJECTS_LOADED
}
