/*
 * Builds a new device allocation group from a JSON hardware configuration plus study, subject and
 * allocation-configuration ids, then creates it either locally or through the remote handler. Each
 * placement in the configuration becomes one DeviceAllocation holding a fresh Device whose id and
 * type come from that placement's device id. The result is announced as a DEVICE_ALLOCATION_GROUP
 * message event rather than returned, so both branches return null. Any exception, including a
 * configuration parse failure, is rethrown wrapped in a ModelProtocolException with the outer
 * message.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.common.util.AppContext;
import com.zalrito.common.util.ReservedLabels;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.device.UserHardwareConfiguration;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.modelproviders.LocalDeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.RemoteDeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceType;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Reflected
@Registration({ ModelProtocolHandler.class })
public class CreateDeviceAllocationGroupProtocolHandler implements ModelProtocolHandler {
	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.create_device_allocation_group;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			ModelProvider provider = ModelProvider.getInstance();
			// FAIL_ON_UNKNOWN_PROPERTIES is off, so extra JSON fields are skipped instead of
			// failing the parse.
			ObjectMapper  mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			UserHardwareConfiguration config = null;
			try {
				config = mapper.readValue(parameterMap.get("configuration")[0], UserHardwareConfiguration.class);
			} catch (Exception e) {
				throw new ModelProtocolException("Failed to parse configuration.", e);
			}
			
			// Each parameter is the first value of its array. force is true only for the text
			// "true", ignoring case. A non-numeric id throws NumberFormatException, which the
			// outer catch wraps.
			boolean force = Boolean.valueOf(parameterMap.get("force")[0]);
			long subjectId = Long.valueOf(parameterMap.get("subjectId")[0]);
			long subjectLocalId = Long.valueOf(parameterMap.get("subjectLocalId")[0]);
			long studyId = Long.valueOf(parameterMap.get("studyId")[0]);
			long studyLocalId = Long.valueOf(parameterMap.get("studyLocalId")[0]);
			long allocationConfigurationId =  Long.valueOf(parameterMap.get("allocationConfigurationId")[0]);
			long allocationConfigurationLocalId =  Long.valueOf(parameterMap.get("allocationConfigurationLocalId")[0]);
			
			DeviceAllocationConfiguration dac = 
					provider.getDeviceAllocationConfiguration(allocationConfigurationId, allocationConfigurationLocalId);
			
			// The subject is looked up only when the allocation configuration requires one;
			// otherwise the group carries a null subject.
			StudySubject subject = null;
			if (dac.getRequiresSubject()) {
				subject = provider.getStudySubject(subjectId, subjectLocalId);
			}
			
			Study study = provider.getStudy(studyId, studyLocalId);

			Set<DeviceAllocation> deviceAllocations = new HashSet<>();
			// The loop creates one allocation per placement label in the map, with the label
			// stored as the allocation's placement.
			for (ReservedLabels label : config.getPlacements().keySet()) {
				DeviceAllocation da = new DeviceAllocation();
				Device device = new Device();
				device.setDeviceId(config.getPlacements().get(label));
				// The device type is derived from the same device id string, so the type follows
				// from the id alone.
				device.setDeviceType(DeviceType.getDeviceTypeFromId(config.getPlacements().get(label)));
				da.setDevice(device);
				da.setPlacement(label);
				deviceAllocations.add(da);
			}

			DeviceAllocationGroup dag = new DeviceAllocationGroup();
			dag.setDeviceAllocationConfiguration(dac);
			dag.setDeviceAllocations(deviceAllocations);
			dag.setStudySubject(subject);
			dag.setStudy(study);
			
			AsyncCallback<DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse> callback = new AsyncCallback<DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse>() {
				@Override
				public void onFailure(Throwable arg0) {
					MessageDispatcher.get()
							.dispatchMessageEvent(new MessageEvent(MessageType.DEVICE_ALLOCATION_GROUP, null));
					// Listeners are first sent an event with a null payload, then the failure is
					// rethrown as an unchecked exception from inside the callback.
					throw new WrappedRuntimeException(arg0);
				}

				@Override
				public void onSuccess(DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse response) {
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(
							MessageType.DEVICE_ALLOCATION_GROUP, response.generateJsonMap()));
				}
			};

			// This is the inverse of the local condition in ConfigureHardwareProtocolHandler: the
			// remote path is taken unless the app is RCP and not associated with the exchange.
			if (!AppContext.isRcp() || AppContext.isAssociatedWithMobilityExchange()) {
				RemoteDeviceAllocationGroupHandler handler = new RemoteDeviceAllocationGroupHandler();
				handler.createDeviceAllocationGroup(dag, force, callback);
				return null;
			} else {
				LocalDeviceAllocationGroupHandler handler = new LocalDeviceAllocationGroupHandler();
				// The local handler returns its response synchronously, so onSuccess fires on this
				// thread before the method returns.
				DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse response = handler.createDeviceAllocationGroup(dag, force);
				callback.onSuccess(response);
				return null;
			}

		} catch (Exception ex) {
			throw new ModelProtocolException("Failed to check existing device allocations.", ex);
		}
	}
}
