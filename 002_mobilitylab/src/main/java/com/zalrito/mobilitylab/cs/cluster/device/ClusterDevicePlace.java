/*
 * Defines the navigation place for cluster device listings. It builds a device search definition
 * on demand and reports the device model class. The nested tokenizer pairs that same model class
 * with the prefix used in place tokens.
 */
package com.zalrito.mobilitylab.cs.cluster.device;

import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

import com.zalrito.mobilitylab.cs.cluster.ClusterDevice;
import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterPlace;

public class ClusterDevicePlace extends ClusterPlace<ClusterDeviceSearchDefinition> {
	/**
	 * Returns a new definition on each call, and its constructor runs init().
	 */
	@Override
	protected ClusterDeviceSearchDefinition
		createSearchDefinition() {
		return new ClusterDeviceSearchDefinition();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterDevice.class;
	}

	public static class ClusterDevicePlaceTokenizer extends
			BindablePlaceTokenizer<ClusterDevice, ClusterDeviceSearchDefinition, ClusterDevicePlace> {
		@Override
		public Class<ClusterDevice> getModelClass() {
			return ClusterDevice.class;
		}

		@Override
		public String getPrefix() {
			// Differs from the group and instance prefixes, so tokens for the three places stay
			// apart.
			return "clusterdevice";
		}
	}
}
