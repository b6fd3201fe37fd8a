/*
 * Serializable pairing of a set of devices with a timestamp. The no-argument form starts with an
 * empty LiSet.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;

import java.io.Serializable;
import java.util.Set;

public class DevicesStatus implements Serializable {
	public Set<Device> devices=new LiSet<>();
	public long timestamp;
	public DevicesStatus() {
	}
	/**
	 * Keeps the given set reference itself instead of a copy.
	 */
	public DevicesStatus(Set<Device> devices, long timestamp) {
		super();
		this.devices = devices;
		this.timestamp = timestamp;
	}
}
