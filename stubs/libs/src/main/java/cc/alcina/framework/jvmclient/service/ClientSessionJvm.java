// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.jvmclient.service;

import cc.alcina.framework.gwt.persistence.client.ClientSession;

/**
 * The session of a JVM client: the only client on its local store.
 */
public class ClientSessionJvm extends ClientSession {
	@Override
	public void appShutdown() {
	}

	@Override
	public boolean isSoleOpenTab() {
		return true;
	}
}
