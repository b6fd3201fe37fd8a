/*
 * Looks up the device allocation group for one subject and delivers it as a
 * DEVICE_ALLOCATION_GROUP message event, while processRequest returns null. In an RCP context that
 * is not tied to the exchange, the lookup runs locally and synchronously and feeds the callback
 * directly. Otherwise the callback is handed to the remote handler.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.common.util.AppContext;
import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.modelproviders.LocalDeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.RemoteDeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

/**
 * @category {@link ModelProtocolHandler}.
 */
@Reflected
@Registration(ModelProtocolHandler.class)
public class GetDeviceAllocationGroup implements ModelProtocolHandler {

    @Override
    public ModelProtocol handlesRequest() {
        return ModelProtocol.get_device_allocation_group;
    }

    @Override
    public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
        try {
            // Both "subjectId" and "subjectLocalId" are required, and only the first value of each
            // is parsed. For example, "42" becomes 42L. A missing key or a non-numeric value
            // throws, and the exception is wrapped below.
            Long id = Long.valueOf(parameterMap.get("subjectId")[0]);

            Long localId = Long.valueOf(parameterMap.get("subjectLocalId")[0]);

            AsyncCallback<DeviceAllocationGroup> callback = new AsyncCallback<DeviceAllocationGroup>() {
                @Override
                public void onFailure(Throwable ex) {
                    Log.getInstance().logError("Failed to retrieve DeviceAllocationGroup for Subject", ex);
                    MessageDispatcher.get().dispatchMessageEvent(
                            new MessageEvent(MessageType.DEVICE_ALLOCATION_GROUP, null));
                }

                @Override
                public void onSuccess(DeviceAllocationGroup response) {
                    // A null group produces a null payload, the same payload a failure produces.
                    Map<String, Object> responseJson = null;
                    if (response != null) {
                        responseJson = response.generateJsonMap();
                    }
                    MessageDispatcher.get().dispatchMessageEvent(
                            new MessageEvent(MessageType.DEVICE_ALLOCATION_GROUP, responseJson));
                }
            };
            // The local branch calls onSuccess on this thread. If the local lookup throws, the
            // exception goes to the catch below and onFailure is never called.
            if (AppContext.isRcp() && !AppContext.isAssociatedWithMobilityExchange()) {
                DeviceAllocationGroup dag = new LocalDeviceAllocationGroupHandler().getDeviceAllocationGroup(id,
                        localId);
                callback.onSuccess(dag);
            } else {
                // In the remote branch, the result or error arrives through the callback.
                new RemoteDeviceAllocationGroupHandler().getDeviceAllocationGroup(id, localId, callback);
            }
            // The caller gets null in both branches; the data is delivered only through the event.
            return null;
        } catch (Exception ex) {
            throw new ModelProtocolException("Failed to get device allocation group for subject.", ex);
        }

    }

}
