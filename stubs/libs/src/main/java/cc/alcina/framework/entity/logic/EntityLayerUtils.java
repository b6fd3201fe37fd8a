// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.logic;

import java.net.InetAddress;
import java.net.UnknownHostException;

import cc.alcina.framework.common.client.WrappedRuntimeException;

/**
 * Server-side helpers.
 */
public class EntityLayerUtils {
	private static volatile String localHostName;

	/**
	 * The name of this host (looked up once).
	 */
	public static String getLocalHostName() {
		if (localHostName == null) {
			try {
				localHostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				throw new WrappedRuntimeException(e);
			}
		}
		return localHostName;
	}
}
