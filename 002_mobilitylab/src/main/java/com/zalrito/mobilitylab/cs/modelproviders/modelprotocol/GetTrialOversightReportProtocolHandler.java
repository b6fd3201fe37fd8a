/*
 * Retrieves the trial oversight report for the selected study from the remote service and delivers
 * it as a TRIAL_OVERSIGHT_REPORT message event, with the HTML under "statusHtml". processRequest
 * creates the callback, passes it to callAsync inside its try block, and returns null.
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
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * @category ModelProtocolHandler
 */
@Reflected
@Registration(ModelProtocolHandler.class)
public class GetTrialOversightReportProtocolHandler implements ModelProtocolHandler {

    @Override
    public void callAsync(Map<String, String[]> parameterMap, AsyncCallback<String> callback) {
        // The study's id, or its local id when needed, is sent as a long. A missing selected study
        // throws on this line.
        long studyId = ModelProvider.getInstance().getSelectedStudy().provideIdOrLocalId();
        // The callback is handed on unchanged and receives the report string.
        Registry.impl(MxRemoteServiceAsync.class).getTrialOversightReport(studyId, callback);
    }

    @Override
    public ModelProtocol handlesRequest() {
        return ModelProtocol.get_trial_oversight_report;
    }

    @Override
    public boolean isAsync() {
        // Returns false even though the handler also overrides callAsync.
        return false;
    }

    @Override
    public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
        try {
            AsyncCallback<String> callback = new AsyncCallback<String>() {

                @Override
                public void onFailure(Throwable ex) {
                    // Logs the error, then dispatches the event with a null payload so that
                    // listeners are still notified.
                    Log.getInstance().logError("Failed to retrieve Trial Oversight report for study", ex);
                    MessageDispatcher.get().dispatchMessageEvent(
                            new MessageEvent(MessageType.TRIAL_OVERSIGHT_REPORT, null));
                }

                @Override
                public void onSuccess(String response) {
                    // The report string is stored under "statusHtml" in a new single-entry map.
                    Map<String, Object> responseJson = new HashMap<String, Object>();
                    responseJson.put("statusHtml", response);

                    MessageDispatcher.get().dispatchMessageEvent(
                            new MessageEvent(MessageType.TRIAL_OVERSIGHT_REPORT, responseJson));
                }
            };

            // Errors raised while starting the call, such as a missing study, are caught and
            // wrapped below; errors raised later come back through onFailure.
            callAsync(parameterMap, callback);
            // The report reaches the client only through the dispatched event.
            return null;
        } catch (Exception ex) {
            throw new ModelProtocolException("Failed to retrieve trial oversight report for study.", ex);
        }

    }

}
