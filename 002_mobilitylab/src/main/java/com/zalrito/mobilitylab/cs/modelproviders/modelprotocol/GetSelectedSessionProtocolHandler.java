/*
 * Serialises the currently selected session to JSON, with its trials included only when the
 * "exportTrials" parameter parses as true, and adds the current user name as "clientId". A
 * NullPointerException, such as the one raised when no session is selected, is reported as a
 * retrieval failure. Any other exception is reported as a JSON generation failure.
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
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * @category ModelProtocolHandler.
 */
@Reflected
@Registration(ModelProtocolHandler.class)
public class GetSelectedSessionProtocolHandler implements ModelProtocolHandler {

    @Override
    public ModelProtocol handlesRequest() {
        return ModelProtocol.get_selected_session;
    }

    @Override
    public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
        try {
            // return session if one is selected
            Session session = ModelProvider.getInstance().getSelectedSession();

            // When the parameter is absent, trials are left out. Only the first value is read, and
            // Boolean.parseBoolean returns true only for "true" in any letter case.
            ExportContentDefinition.ExportOptions exportOptions = new ExportContentDefinition.ExportOptions();
            boolean exportTrials = false;
            if (parameterMap.containsKey("exportTrials")) {
                exportTrials = Boolean.parseBoolean(parameterMap.get("exportTrials")[0]);
            }
            // If no session is selected, session is null and this call throws a
            // NullPointerException.
            Map<String, Object> jsonMap = session.generateJsonMap(exportTrials, exportOptions);
            // The user name is added after generation, so it sits at the top level of the session
            // map.
            jsonMap.put("clientId", PermissionsManager.get().getUserName());

            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(jsonMap);
        } catch (NullPointerException ex) {
            throw new ModelProtocolException("Unable to retrieve session", ex);
        } catch (Exception ex) {
            throw new ModelProtocolException("Unable generate JSON for session", ex);
        }
    }

}
