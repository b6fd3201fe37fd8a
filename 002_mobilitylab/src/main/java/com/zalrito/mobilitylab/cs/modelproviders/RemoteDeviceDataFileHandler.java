/*
 * Supplies convertible recordings by forwarding the request and its callback to the registered
 * MobilityLabRemoteServiceAsync.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.mobilitylab.cs.remote.MobilityLabRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public class RemoteDeviceDataFileHandler implements DeviceDataFileHandlerAsync {

	@Override
	public void getConvertibleRecordings(
			AsyncCallback<List<DeviceDataFileHandler.DeviceDataFileHandlerResponse>> callback) {
		// The list of responses reaches the caller only through callback.
		Registry.impl(MobilityLabRemoteServiceAsync.class)
				.getConvertibleRecordings(callback);
	}
}
