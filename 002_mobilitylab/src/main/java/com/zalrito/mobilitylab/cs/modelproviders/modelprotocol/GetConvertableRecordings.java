/*
 * Serves the get_convertable_recordings model request by starting an asynchronous remote call and
 * reporting its outcome through a CONVERTABLE_RECORDINGS_TABLE message event instead of a return
 * value. processRequest builds a callback, hands it to the registered MxRemoteServiceAsync
 * implementation and returns straight away. When the call completes, the callback either packs the
 * responses into a JSON-style map or logs the error, and dispatches the event in both cases.
 * Listeners for that message type are therefore the only consumers of the data.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceDataFileHandler.DeviceDataFileHandlerResponse;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Reflected
@Registration({ ModelProtocolHandler.class })
public class GetConvertableRecordings implements ModelProtocolHandler
{

	@Override
	public ModelProtocol handlesRequest()
	{
		return ModelProtocol.get_convertable_recordings;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException
	{
		// The catch only covers exceptions thrown while starting the remote call; errors reported
		// later by the service reach onFailure instead and never become a ModelProtocolException.
		try
		{
			AsyncCallback<List<DeviceDataFileHandlerResponse>> callback = new AsyncCallback<List<DeviceDataFileHandlerResponse>>()
			{

				@Override
				public void onFailure(Throwable ex)
				{
					Log.getInstance().logError("Failed to retrieve device allocation groups report for study", ex);

					// Dispatch a CONVERTABLE_RECORDINGS_TABLE event with no payload
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.CONVERTABLE_RECORDINGS_TABLE, null));
				}

				@Override
				public void onSuccess(List<DeviceDataFileHandlerResponse> response)
				{
					// Each response becomes a map via generateJsonMap, keeping list order; an
					// empty response list still yields an empty list under the key, unlike the
					// null payload sent on failure.
					List<Map<String, Object>> deviceDataFileHandlerResponsesMap = response.stream().map(dataFileHandlerResponse -> {
						return dataFileHandlerResponse.generateJsonMap();
					}).collect(Collectors.toList());

					Map<String, Object> responseJson = new HashMap<String, Object>();
					responseJson.put("deviceDataFileHandlerResponses", deviceDataFileHandlerResponsesMap);

					// Dispatch a CONVERTABLE_RECORDINGS_TABLE event carrying the responses
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.CONVERTABLE_RECORDINGS_TABLE, responseJson));
				}
			};

			// Implementation lookup goes through the registry, so whichever MxRemoteServiceAsync
			// is registered receives the callback.
			Registry.impl(MxRemoteServiceAsync.class).getConvertableRecordings(callback);

			// Null is returned because the result is delivered later by the event, not through
			// this return value.
			return null;
		}
		catch(Exception ex)
		{
			throw new ModelProtocolException("Failed to retrieve device allocation groups for study.", ex);
		}
	}
}
