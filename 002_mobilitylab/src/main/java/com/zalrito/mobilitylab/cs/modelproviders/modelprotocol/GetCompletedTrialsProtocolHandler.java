/*
 * Serialises the trials that HardwareStateProvider reports as completed into JSON under
 * "completedTrials" and stamps each one with the current user name as "clientId". When at least
 * one trial exists and its session type is not "Ad-Hoc", the first trial's session is added as
 * "currentSession".
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.device.HardwareStateProvider;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category ModelProtocolHandler.
 */
@Reflected
@Registration(ModelProtocolHandler.class)
public class GetCompletedTrialsProtocolHandler implements ModelProtocolHandler {

    @Override
    public ModelProtocol handlesRequest() {
        return ModelProtocol.get_completed_trials;
    }

    @Override
    public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
        try {
            HardwareStateProvider stateProvider = HardwareStateProvider.get();
            List<Trial> trials = stateProvider.getCompletedTrials();

            Map<String, Object> jsonMap = new HashMap<String, Object>();

            List<Map<String, Object>> trialMap = new ArrayList<Map<String, Object>>();
            // One ExportOptions object is shared by the trial loop and the session export below.
            ExportContentDefinition.ExportOptions exportOptions = new ExportContentDefinition.ExportOptions();
            for (Trial trial : trials) {
                Map<String, Object> trialJson = trial.generateJsonMap(exportOptions);
                // Every trial map gets the same clientId, taken from the logged-in user name.
                trialJson.put("clientId", PermissionsManager.get().getUserName());
                trialMap.add(trialJson);
            }
            jsonMap.put("completedTrials", trialMap);
            // Only the first trial's session is examined. An empty list, or a session of type
            // "Ad-Hoc", leaves "currentSession" out.
            if ((!trials.isEmpty()) && (!trials.get(0).getSession().getType().equals("Ad-Hoc"))) {
                // The flag is set only after the trial loop, so only the session export below sees
                // it changed.
                exportOptions.setIncludeMetricsInMetadata(true);
                jsonMap.put("currentSession", trials.get(0).getSession().generateJsonMap(true, exportOptions));
            }

            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(jsonMap);
        } catch (Exception ex) {
            // Any failure, including serialisation, is wrapped with a fixed message.
            throw new ModelProtocolException("Unable to retrieve list of completed trials.", ex);
        }
    }
}
