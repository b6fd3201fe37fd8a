/*
 * Requests the convertible recordings from the remote service and returns null at once. The answer
 * reaches the client later as a CONVERTIBLE_RECORDINGS_TABLE message event. On success, the
 * responses are reduced to those whose matching allocation group's subject belongs to the selected
 * study, then turned into JSON maps. On failure, the event carries a null payload.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceDataFileHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * @category ModelProtocolHandler
 */
@Reflected
@Registration(ModelProtocolHandler.class)
public class GetConvertibleRecordings implements ModelProtocolHandler {

    @Override
    public ModelProtocol handlesRequest() {
        return ModelProtocol.get_convertible_recordings;
    }

    @Override
    public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
        try {
            // The callback is the only path by which results leave this handler, because
            // processRequest itself returns nothing useful.
            AsyncCallback<List<DeviceDataFileHandler.DeviceDataFileHandlerResponse>> callback = new AsyncCallback<List<DeviceDataFileHandler.DeviceDataFileHandlerResponse>>() {
                @Override
                public void onFailure(Throwable ex) {
                    // The error is logged, and a null payload is still dispatched so that
                    // listeners for this event type receive a reply.
                    Log.getInstance().logError("Failed to retrieve device allocation groups report for study", ex);
                    MessageDispatcher.get().dispatchMessageEvent(
                            new MessageEvent(MessageType.CONVERTIBLE_RECORDINGS_TABLE, null));
                }

                @Override
                public void onSuccess(List<DeviceDataFileHandler.DeviceDataFileHandlerResponse> response) {
                    // The selected study is read when the response arrives, not when the request
                    // was made, so the filter uses whatever study is selected at that moment.
                    Study currentStudy = ModelProvider.getInstance().getSelectedStudy();
                    // A response is kept only if the study reached through its matching allocation
                    // group and that group's subject equals the current study.
                    response = response.stream().filter(ddfhr -> ddfhr.getMatchingDag().getStudySubject().getStudy()
                            .equals(currentStudy)).collect(
                            Collectors.toList());
                    // Each kept response becomes its own JSON map; the list goes under
                    // "deviceDataFileHandlerResponses".
                    List<Map<String, Object>> deviceDataFileHandlerResponsesMap = response.stream()
                            .map(DeviceDataFileHandler.DeviceDataFileHandlerResponse::generateJsonMap).collect(Collectors.toList());
                    Map<String, Object> responseJson = new HashMap<String, Object>();
                    responseJson.put("deviceDataFileHandlerResponses", deviceDataFileHandlerResponsesMap);
                    MessageDispatcher.get().dispatchMessageEvent(
                            new MessageEvent(MessageType.CONVERTIBLE_RECORDINGS_TABLE, responseJson));
                }
            };

            Registry.impl(MxRemoteServiceAsync.class).getConvertibleRecordings(callback);
            // A null return means the data arrives only through the dispatched event.
            return null;
        } catch (Exception ex) {
            // This catch covers only failures raised while issuing the call; exceptions thrown
            // inside the callback do not pass through here.
            throw new ModelProtocolException("Failed to retrieve device allocation groups for study.", ex);
        }
    }
}
