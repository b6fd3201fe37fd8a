/*
 * Embedded Derby transform persistence for the client that only passes the Derby home path on to
 * its superclass.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.jvmclient.persistence.EmbeddedDerbyTransformPersistence;

public class MobilityLabRCPTransformPersistence extends EmbeddedDerbyTransformPersistence {
	public MobilityLabRCPTransformPersistence(String derbyHomePath) {
		super(derbyHomePath);
	}
}
