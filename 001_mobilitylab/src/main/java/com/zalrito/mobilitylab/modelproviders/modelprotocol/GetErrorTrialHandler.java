/*
 * Creates a trial that records a hardware error, using the current view's state machine, and
 * returns it as a JSON string. The reply always has a completedTrials list holding that one trial,
 * tagged with the current user name as clientId. When the trial's session type is "Ad-Hoc", the
 * reply also carries that session as currentSession. Any failure is rethrown as
 * ModelProtocolException.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.views.ViewBase;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Reflected
@Registration({ ModelProtocolHandler.class })
public class GetErrorTrialHandler implements ModelProtocolHandler {
	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.get_error_trial;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {

		try {
			RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
			ViewBase view = provider.getView();
			Trial trial = view.getStateMachine().createTrialForHardwareError();
			Map<String, Object> jsonMap = new HashMap<>();
			List<Map<String, Object>> trialMap = new ArrayList<>();
			ExportContentDefinition.ExportOptions exportOptions = new  ExportContentDefinition.ExportOptions();
	
			// The trial is serialized here with default export options, before the metrics flag
			// below is set.
			Map<String, Object> trialJson = trial.generateJsonMap(exportOptions);
			trialJson.put("clientId", PermissionsManager.get().getUserName());
			trialMap.add(trialJson);
			jsonMap.put("completedTrials", trialMap);
			// The same options object is reused, so setting the metrics flag affects only the
			// session JSON, not the trial already serialized.
			if (trial.getSession().getType().equals("Ad-Hoc")) {
				exportOptions.setIncludeMetricsInMetadata(true);
				jsonMap.put("currentSession", trial.getSession().generateJsonMap(true, exportOptions));
			}
			ObjectMapper mapper = new ObjectMapper();
			return mapper.writeValueAsString(jsonMap);
		} catch (Exception ex) {
			throw new ModelProtocolException("Failed to create trial for interrupted trial administration.", ex);
		}
	}
}
