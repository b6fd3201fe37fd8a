/*
 * Applies a user hardware configuration sent as JSON and, when the request names a device
 * allocation group, marks that group as configured. Parameters are read and parsed on the calling
 * thread, so a malformed configuration fails the request with a ModelProtocolException. The
 * configuration run itself happens on a new background thread, so processRequest returns null
 * before it finishes. The outcome reaches the caller only through the view's configured flag and a
 * DEVICE_ALLOCATION_GROUP message event.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.common.util.AppContext;
import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.device.UserHardwareConfiguration;
import com.zalrito.mobilitylab.cs.modelproviders.LocalDeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.RemoteDeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroupStatus;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationConsortType;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationManager;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationModel;
import com.zalrito.mobilitylab.servlets.MobilityLabServlet;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

@Reflected
@Registration({ ModelProtocolHandler.class })
public class ConfigureHardwareProtocolHandler implements ModelProtocolHandler {
	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.configure_hardware;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		// Unknown JSON properties are ignored, so extra fields in the configuration do not fail
		// parsing.
		ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		UserHardwareConfiguration config = null;
		// Boolean.valueOf gives true only for the text "true", ignoring case. The group ids are
		// read only then; otherwise both stay 0.
		boolean hasDag = Boolean.valueOf(parameterMap.get("hasDeviceAllocationGroup")[0]);
		long dagId=0L;
		long dagLocalId=0L;
		if (hasDag) {
			dagId = Long.valueOf(parameterMap.get("deviceAllocationGroupId")[0]);
			dagLocalId = Long.valueOf(parameterMap.get("deviceAllocationGroupLocalId")[0]);
		}

		try {
			config = mapper.readValue(parameterMap.get("configuration")[0], UserHardwareConfiguration.class);
		} catch (Exception e) {
			throw new ModelProtocolException("Failed to parse configuration.", e);
		}
		// The anonymous Runnable can only capture effectively final locals, hence these copies.
		final UserHardwareConfiguration finalConfig = config;
		final long finalDagId = dagId;
		final long finalDagLocalId = dagLocalId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The shared model is reset before the proposed configuration is set, so values
				// from an earlier run are cleared before this one starts.
				ConfigurationModel.get().reset();
				ConfigurationModel configModel = ConfigurationModel.get();
				configModel.setProposedConfig(finalConfig);
				ConfigurationManager.get().startConfigurationConsort(ConfigurationConsortType.CONFIGURE_HW);
				// The configured flag and the group update below both depend on the model's error
				// message as it stands after the consort call returns.
				MobilityLabServlet.getView().setConfigured(!ConfigurationModel.get().hasErrorMessage());
				if (hasDag && !ConfigurationModel.get().hasErrorMessage()) {
					AsyncCallback<DeviceAllocationGroup> callback = new AsyncCallback<DeviceAllocationGroup>() {
						@Override
						public void onFailure(Throwable arg0) {
							// The failure is logged and an event with a null payload is still
							// sent, so listeners learn that the update did not produce a group.
							Log.getInstance().logError("Failed to set status for DeviceAllocationGroup",
									arg0);
							MessageDispatcher.get()
									.dispatchMessageEvent(new MessageEvent(MessageType.DEVICE_ALLOCATION_GROUP, null));
						}

						@Override
						public void onSuccess(DeviceAllocationGroup response) {
							MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(
									MessageType.DEVICE_ALLOCATION_GROUP, response.generateJsonMap()));
						}
					};
					// A standalone RCP install that is not associated with the exchange updates
					// the group locally and calls onSuccess directly on this thread. Every other
					// case goes through the remote handler, which reports back through the same
					// callback.
					if (AppContext.isRcp() && !AppContext.isAssociatedWithMobilityExchange()) {
						DeviceAllocationGroup response  = new LocalDeviceAllocationGroupHandler().setDeviceAllocationGroupStatus(finalDagId,
								 finalDagLocalId, DeviceAllocationGroupStatus.CONFIGURED);
						callback.onSuccess(response);
					} else {
						new RemoteDeviceAllocationGroupHandler().setDeviceAllocationGroupStatus(finalDagId,
								finalDagLocalId, DeviceAllocationGroupStatus.CONFIGURED, callback);
					}
				}
			}
		}).start();

		return null;
	}
}
