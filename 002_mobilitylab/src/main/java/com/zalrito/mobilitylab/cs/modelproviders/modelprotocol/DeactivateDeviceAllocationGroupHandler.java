/*
 * Ends the assignment of one device allocation group, identified by id and local id, by setting
 * its to-date to now. The resulting group list is broadcast as a DEVICE_ALLOCATION_GROUP_TABLE
 * message, with the list under "deviceAllocationGroups". A standalone RCP install not associated
 * with the exchange runs the local handler and feeds its result straight into the callback; every
 * other setup calls the async remote service with the same callback. processRequest returns null,
 * so results reach listeners only through the dispatched message.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.common.util.AppContext;
import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.modelproviders.LocalDeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Reflected
@Registration(value = ModelProtocolHandler.class)
public class DeactivateDeviceAllocationGroupHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.deactivate_device_allocation_group;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {		
			
			// parseLong throws on an absent or non-numeric value; the catch below turns that into
			// a ModelProtocolException.
			long id = Long.parseLong(parameterMap.get("id")[0]);
			long localId = Long.parseLong(parameterMap.get("localId")[0]);
			
			
			// One callback serves both the local and the remote path, so listeners receive the
			// same message shape either way.
			AsyncCallback<List<DeviceAllocationGroup>> callback = new AsyncCallback<List<DeviceAllocationGroup>>() {
				
				@Override
				public void onFailure(Throwable ex) {
					// A failure is logged, and the table message is still dispatched, but with a
					// null payload in place of the group map.
					Log.getInstance().logError("Failed to deactivate the device assignment.", ex);
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DEVICE_ALLOCATION_GROUP_TABLE, null));
				}

				@Override
				public void onSuccess(List<DeviceAllocationGroup> response) {
					
					// Each returned group becomes one map through generateJsonMap, in the order
					// the response lists them.
					List<Map<String, Object>> deviceAllocationGroupMap = response.stream().map(DeviceAllocationGroup::generateJsonMap).collect(Collectors.toList());
					
					Map<String, Object> responseJson = new HashMap<>();
					responseJson.put("deviceAllocationGroups", deviceAllocationGroupMap);

					
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DEVICE_ALLOCATION_GROUP_TABLE, responseJson));
				
				}
			};
			
			
			// Only the RCP case without an exchange association runs locally; a non-RCP client, or
			// an RCP client associated with the exchange, goes remote.
			if (AppContext.isRcp() && !AppContext.isAssociatedWithMobilityExchange()) {
				List<DeviceAllocationGroup> response = new LocalDeviceAllocationGroupHandler().setDeviceAllocationGroupToDateToNow(id, localId);
				callback.onSuccess(response);
			} else {
				MxRemoteServiceAsync remoteService = Registry.impl(MxRemoteServiceAsync.class);
				remoteService.setDeviceAllocationGroupToDateToNow(id, localId, callback);
			}
			
			// On the remote path the callback can run after this return, and its errors reach
			// onFailure rather than the catch below.
			return null;
			
		} catch (Exception ex) {
			throw new ModelProtocolException("Failed to deactivate the device assignment.", ex);
		}
	}
}
