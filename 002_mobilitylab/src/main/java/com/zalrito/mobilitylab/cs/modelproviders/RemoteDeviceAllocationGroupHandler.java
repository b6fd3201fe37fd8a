/*
 * Implements the async device allocation group handler by forwarding every call to the remote
 * service. Each method fetches the registered MobilityLabRemoteServiceAsync implementation from
 * Registry at call time. It then passes its arguments and callback through unchanged. Results and
 * errors reach the caller only through that callback; no method here returns a value or keeps
 * state.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroupStatus;
import com.zalrito.mobilitylab.cs.remote.MobilityLabRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;
import java.util.List;

public class RemoteDeviceAllocationGroupHandler
		implements DeviceAllocationGroupHandlerAsync {
	@Override
	public void createDeviceAllocationGroup(DeviceAllocationGroup dag,
			boolean force,
			AsyncCallback<DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse> callback) {
		// The service is looked up on every call, so whichever implementation is registered at
		// that moment receives the request.
		Registry.impl(MobilityLabRemoteServiceAsync.class)
				.createDeviceAllocationGroup(dag, force, callback);
	}

	@Override
	public void getDeviceAllocationGroup(long id, long localId,
			AsyncCallback<DeviceAllocationGroup> callback) {
		Registry.impl(MobilityLabRemoteServiceAsync.class)
				.getDeviceAllocationGroup(id, localId, callback);
	}

	@Override
	public void getAllDeviceAllocationGroups(long id, long localId,
			AsyncCallback<List<DeviceAllocationGroup>> callback) {
		Registry.impl(MobilityLabRemoteServiceAsync.class)
				.getAllDeviceAllocationGroups(id, localId, callback);
	}

	@Override
	public void setDeviceAllocationGroupToDate(long id, long localId,
			Date toDate, AsyncCallback<List<DeviceAllocationGroup>> callback) {
		Registry.impl(MobilityLabRemoteServiceAsync.class)
				.setDeviceAllocationGroupToDate(id, localId, toDate, callback);
	}

	@Override
	public void setDeviceAllocationGroupToDateToNow(long id, long localId,
			AsyncCallback<List<DeviceAllocationGroup>> callback) {
		// No time value leaves the client in this call, so the moment used is whatever the service
		// decides.
		Registry.impl(MobilityLabRemoteServiceAsync.class)
				.setDeviceAllocationGroupToDateToNow(id, localId, callback);
	}

	@Override
	public void setDeviceAllocationGroupStatus(long id, long localId,
			DeviceAllocationGroupStatus status,
			AsyncCallback<DeviceAllocationGroup> callback) {
		// The updated group, or an error, comes back through callback once the service replies.
		Registry.impl(MobilityLabRemoteServiceAsync.class)
				.setDeviceAllocationGroupStatus(id, localId, status, callback);
	}
}
