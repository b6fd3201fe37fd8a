/*
 * Reports the hardware provider's current UI request as a one-field JSON string, and uses
 * "UNDEFINED" when there is no provider or no current request.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.device.HardwareStateProvider;
import com.zalrito.mobilitylab.cs.device.UiRequest;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;

import java.util.Map;

/**
 * @category ModelProtocolHandler.
 */
@Reflected
@Registration(ModelProtocolHandler.class)
public class GetCurrentUiRequest implements ModelProtocolHandler {

    @Override
    public ModelProtocol handlesRequest() {
        return ModelProtocol.test_get_current_ui_request;
    }

    @Override
    public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
        HardwareStateProvider stateProvider = HardwareStateProvider.get();

        String uiRequestStr;
        // A missing provider and a missing request give the same answer, so callers cannot tell
        // the two apart.
        if (stateProvider == null) {
            uiRequestStr = "UNDEFINED";
        } else {
            UiRequest uiState = stateProvider.getCurrentUiRequest();
            if (uiState == null) {
                uiRequestStr = "UNDEFINED";
            } else {
                uiRequestStr = HardwareStateProvider.getStringForUiRequest(uiState);
            }
        }
        // Builds the JSON by concatenation. For example, with no provider the result is
        // {"uiRequest":"UNDEFINED"}.
        return "{\"uiRequest\":\"" + uiRequestStr + "\"}";
    }

}
