/*
 * Fetches the upload status HTML for virtual trials from the remote service and delivers it as a
 * message, not as a return value. processRequest builds a callback and passes it to callAsync,
 * which gets the MxRemoteServiceAsync implementation from the registry and starts the call.
 * processRequest then returns null at once. When the call completes, the callback dispatches a
 * VIRTUAL_TRIAL_UPLOAD_STATUS message event, so listeners for that type receive the result.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

@Reflected
@Registration(ModelProtocolHandler.class)
public class GetUploadStatusProtocolHandler implements ModelProtocolHandler {

	@Override
	public void callAsync(Map<String, String[]> parameterMap, AsyncCallback<String> callback) {
		Registry.impl(MxRemoteServiceAsync.class).getUploadStatusHtml(callback);
	}

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.get_upload_status;
	}

	@Override
	public boolean isAsync() {
		return false;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			// On success the event payload is a map holding the HTML under "statusHtml". On
			// failure the payload is null, which is how listeners tell the two outcomes apart.
			AsyncCallback<String> callback = new AsyncCallback<String>() {

				@Override
				public void onFailure(Throwable ex) {
					Log.getInstance().logError("Failed to retrieve DeviceAllocationGroup for Subject", ex);
					MessageDispatcher.get().dispatchMessageEvent(
							new MessageEvent(MessageType.VIRTUAL_TRIAL_UPLOAD_STATUS, null));
				}

				@Override
				public void onSuccess(String response) {
					Map<String, Object> responseJson = new HashMap<>();
					responseJson.put("statusHtml", response);
					MessageDispatcher.get().dispatchMessageEvent(
							new MessageEvent(MessageType.VIRTUAL_TRIAL_UPLOAD_STATUS, responseJson));
				}
			};
			// Only exceptions thrown while starting the call reach the catch below; failures
			// reported later arrive through onFailure instead.
			callAsync(parameterMap, callback);
			return null;
		} catch (Exception ex) {
			throw new ModelProtocolException("Failed to upload status for virtual trials.", ex);
		}
	}

}
