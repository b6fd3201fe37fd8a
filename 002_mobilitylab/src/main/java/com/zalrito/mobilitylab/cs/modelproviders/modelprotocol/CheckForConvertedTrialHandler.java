/*
 * Asks the remote service for the trial recorded at the given start time, and reports the outcome
 * through MessageDispatcher rather than the return value, which is always null. On success, the
 * trial's JSON is dispatched as CONVERTIBLE_RECORDING_TRIAL_CREATED. A remote failure dispatches
 * CONVERTIBLE_RECORDINGS_TABLE with no payload. A null locator is only logged. Only errors raised
 * before the asynchronous call is made become a ModelProtocolException.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckForConvertedTrialHandler implements ModelProtocolHandler {
	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.check_for_converted_trial;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			// startTime is read as milliseconds since the epoch, so "0" becomes the epoch itself;
			// a missing or non-numeric value is wrapped below.
			Long startTime = Long.valueOf(parameterMap.get("startTime")[0]);
			Date startDate = new Date(startTime);
			AsyncCallback<EntityLocator> callback = new AsyncCallback<EntityLocator>() {
				@Override
				public void onFailure(Throwable ex) {
					Log.getInstance().logError("Failed to create trial for convertible data", ex);
					MessageDispatcher.get().dispatchMessageEvent(
							new MessageEvent(MessageType.CONVERTIBLE_RECORDINGS_TABLE, null));
				}

				@Override
				public void onSuccess(EntityLocator response) {
					try {
						// A null locator is logged without dispatching any message, so no listener
						// is told about this outcome.
						if (response == null) {
							Log.getInstance().logError("Failed to create get converted trial");
							return;
						}
						// The trial is resolved from the locator through Domain, and its JSON uses
						// default export options under the "trial" key.
						Trial trial = Domain.find(response);
						ObjectMapper mapper = new ObjectMapper();
						Map<String, Object> responseMap = new HashMap<String, Object>();
						ExportContentDefinition.ExportOptions exportOptions = new ExportContentDefinition.ExportOptions();
						responseMap.put("trial", trial.generateJsonMap(exportOptions));
						String responseJson = mapper.writeValueAsString(responseMap);
						MessageDispatcher.get().dispatchMessageEvent(
								new MessageEvent(MessageType.CONVERTIBLE_RECORDING_TRIAL_CREATED, responseJson));
					} catch (Exception ex) {
						// Failure while building the JSON still sends
						// CONVERTIBLE_RECORDING_TRIAL_CREATED, but with a null payload, so
						// listeners must handle that case.
						Log.getInstance().logError("Failed to create trial for convertible data", ex);
						MessageDispatcher.get().dispatchMessageEvent(
								new MessageEvent(MessageType.CONVERTIBLE_RECORDING_TRIAL_CREATED, null));
					}
				}
			};
			((MxRemoteServiceAsync) Registry.impl(MxRemoteServiceAsync.class)).getTrialWithDate(startDate, callback);
			// Null means the result will come later through the dispatched message.
			return null;
		} catch (Exception ex) {
			throw new ModelProtocolException("Failed to create trial from recording.", ex);
		}
	}
}
