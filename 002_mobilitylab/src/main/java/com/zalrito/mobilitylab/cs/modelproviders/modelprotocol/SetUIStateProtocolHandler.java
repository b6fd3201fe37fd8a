/*
 * Passes the UI state named in the request to the AppUIStateReceiver, if one is available, and
 * returns null.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.device.AppUIStateReceiver;
import com.zalrito.mobilitylab.cs.device.UiRequest;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;

import java.util.Map;

@Reflected
@Registration(ModelProtocolHandler.class)
public class SetUIStateProtocolHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.set_ui_state;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		AppUIStateReceiver view = AppUIStateReceiver.get();
		// With no receiver available, the request is ignored without logging.
		if (view != null) {
			String state = parameterMap.get("uiState")[0];
			// The raw text is logged before conversion, so an invalid name still shows in the log.
			// UiRequest.valueOf then throws IllegalArgumentException for any name that is not a
			// constant, and nothing here catches it.
			Log.getInstance().logInfo("UI state: " + state);
			view.updateUIState(UiRequest.valueOf(state));
		}
		return null;
	}

}
