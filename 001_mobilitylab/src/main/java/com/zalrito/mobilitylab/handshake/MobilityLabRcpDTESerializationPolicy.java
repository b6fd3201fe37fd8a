/*
 * Returns one fixed protocol label for both initial-object persistence and transform persistence,
 * so both kinds of stored data carry the same label.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.gwt.persistence.client.DTESerializationPolicy;

public class MobilityLabRcpDTESerializationPolicy extends DTESerializationPolicy {
	@Override
	public String getInitialObjectPersistenceProtocol() {
		return "1.3 - plain text, with versions, GWT2.5";
	}
	@Override
	public String getTransformPersistenceProtocol() {
		return "1.3 - plain text, with versions, GWT2.5";
	}
}
