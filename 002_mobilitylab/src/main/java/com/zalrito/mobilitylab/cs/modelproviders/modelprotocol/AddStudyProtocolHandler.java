/*
 * Creates a new study from the request's name, description and research-release flag, and answers
 * with the study's JSON. For a research release, every test and protocol definition of the new
 * study is made visible before serialization, so the JSON already shows them as visible. Any
 * failure, including a missing parameter, is rethrown as a ModelProtocolException with one generic
 * message.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

@Reflected
@Registration(value = ModelProtocolHandler.class)
public class AddStudyProtocolHandler implements ModelProtocolHandler {
	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.add_study;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap)
			throws ModelProtocolException {
		try {
			// The name, description and isResearchRelease parameters are required; a missing key
			// makes the [0] lookup throw, and the catch below wraps that.
			String name = parameterMap.get("name")[0];
			String description = parameterMap.get("description")[0];

			// Boolean.valueOf is true only for "true" in any case, so "yes", "1" or an empty value
			// all mean a normal study.
			boolean isResearchRelease = Boolean.valueOf(parameterMap.get("isResearchRelease")[0]);
			Study study = ModelProvider.getInstance().addStudy(name, description, isResearchRelease);

			// This runs after addStudy returns, so it acts on whatever definitions the new study
			// was given at creation.
			if (isResearchRelease) {
				study.getTestDefinitions().stream()
				.forEach(td -> td.setVisible(true));
				study.getProtocolDefinitions().stream()
						.forEach(pd -> pd.setVisible(true));
			}

			ExportContentDefinition.ExportOptions exportOptions = new ExportContentDefinition.ExportOptions();
			exportOptions.setIncludeMetricsInMetadata(true);
			Map<String, Object> jsonMap = study.generateJsonMap(true, exportOptions);
			// The current user's name is sent back as clientId beside the study fields, and the
			// serialized map then goes to Jackson.
			jsonMap.put("clientId", PermissionsManager.get().getUserName());
			ObjectMapper mapper = new ObjectMapper();

			return mapper.writeValueAsString(jsonMap);
		} catch (Exception ex) {
			throw new ModelProtocolException("Unable to create new study",
					ex);
		}
	}
}
