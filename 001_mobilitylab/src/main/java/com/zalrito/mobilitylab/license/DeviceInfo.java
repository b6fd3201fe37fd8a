/*
 * Identifies a device by its id alone: equals and hashCode both use only deviceId.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.util.CommonUtils;

public class DeviceInfo {
	String deviceId;

	public String getDeviceId() {
		return deviceId;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DeviceInfo) {
			if (CommonUtils.equals(deviceId, ((DeviceInfo) obj).deviceId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Requires deviceId to be non-null, whereas equals compares ids through
		// CommonUtils.equals.
		return deviceId.hashCode();
	}
}
