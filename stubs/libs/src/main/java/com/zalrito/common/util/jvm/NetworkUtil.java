// Stand-in for the maker's common library class of this name (not published): written from its callers in this project.
package com.zalrito.common.util.jvm;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Facts about this machine's network.
 */
public class NetworkUtil {
	/**
	 * The hardware (MAC) addresses of this machine's network interfaces, as
	 * upper-case hex pairs joined by '-' (e.g. "00-1A-2B-3C-4D-5E").
	 */
	public static Set<String> getMacAddresses() throws SocketException {
		Set<String> result = new TreeSet<>();
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] address = networkInterface.getHardwareAddress();
			if (address == null || address.length == 0) {
				continue;
			}
			StringBuilder mac = new StringBuilder();
			for (byte b : address) {
				if (mac.length() > 0) {
					mac.append('-');
				}
				mac.append(String.format("%02X", b & 0xff));
			}
			result.add(mac.toString());
		}
		return result;
	}
}
