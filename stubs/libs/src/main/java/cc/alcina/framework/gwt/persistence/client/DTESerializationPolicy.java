// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.persistence.client;

/**
 * Names the text formats stored objects and transforms are written in
 * (stored with each record as its protocol).
 */
public class DTESerializationPolicy {
	public String getInitialObjectPersistenceProtocol() {
		return "plain text";
	}

	public String getTransformPersistenceProtocol() {
		return "plain text";
	}
}
