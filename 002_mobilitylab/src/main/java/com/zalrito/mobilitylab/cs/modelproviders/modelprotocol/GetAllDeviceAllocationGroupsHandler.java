/*
 * Fetches all device allocation groups of the selected study and publishes them as a
 * DEVICE_ALLOCATION_GROUP_TABLE message. The payload maps "deviceAllocationGroups" to one
 * generateJsonMap map per group. A standalone RCP install not associated with the exchange reads
 * the groups through LocalDeviceAllocationGroupHandler and passes them straight to the callback;
 * every other setup queries the async remote service with the same callback. The request
 * parameters are not read, and the method returns null.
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
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Reflected
@Registration(value = ModelProtocolHandler.class)
public class GetAllDeviceAllocationGroupsHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.get_all_device_allocation_groups;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {		
			
			// The study is identified by its id plus local id; with no selected study,
			// getSelectedStudy() returns null and the NullPointerException is wrapped by the catch
			// below.
			long studyId = ModelProvider.getInstance().getSelectedStudy().getId();
			long studyLocalId = ModelProvider.getInstance().getSelectedStudy().getLocalId();
			
			
			AsyncCallback<List<DeviceAllocationGroup>> callback = new AsyncCallback<List<DeviceAllocationGroup>>() {
				
				@Override
				public void onFailure(Throwable ex) {
					// A failure is logged, and the table message is still sent with a null
					// payload, so listeners get a reply on both outcomes.
					Log.getInstance().logError("Failed to retrieve device allocation groups report for study", ex);
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DEVICE_ALLOCATION_GROUP_TABLE, null));
				}

				@Override
				public void onSuccess(List<DeviceAllocationGroup> response) {
					
					// An empty response yields an empty list under the key, which differs from the
					// null payload sent on failure.
					List<Map<String, Object>> deviceAllocationGroupMap = response.stream().map(DeviceAllocationGroup::generateJsonMap).collect(Collectors.toList());
					
					Map<String, Object> responseJson = new HashMap<>();
					responseJson.put("deviceAllocationGroups", deviceAllocationGroupMap);

					
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.DEVICE_ALLOCATION_GROUP_TABLE, responseJson));
				}
			};
			
			
			// The local path completes the callback before this method returns; the remote path
			// completes later, with errors going to onFailure instead of the catch below.
			if (AppContext.isRcp() && !AppContext.isAssociatedWithMobilityExchange()) {
				List<DeviceAllocationGroup> response = new LocalDeviceAllocationGroupHandler().getAllDeviceAllocationGroups(studyId, studyLocalId);
				callback.onSuccess(response);
			} else {				
				MxRemoteServiceAsync remoteService = Registry.impl(MxRemoteServiceAsync.class);			
				remoteService.getAllDeviceAllocationGroups(studyId, studyLocalId, callback);
			}
	
			return null;
		} catch (Exception ex) {
			throw new ModelProtocolException("Failed to retrieve device allocation groups for study.", ex);
		}
	}

}
