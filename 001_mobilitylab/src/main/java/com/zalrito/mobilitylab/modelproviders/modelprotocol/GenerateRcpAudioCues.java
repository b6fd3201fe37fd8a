/*
 * Starts audio cue generation on the state machine of the current main view. The casts require the
 * provider to be an RCPModelProvider, its view a MobilityLabView and that view's state machine an
 * AppStreamingStateMachineBase. A failed cast or any other exception is rethrown as
 * ModelProtocolException, and on success the request returns null.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.views.AppStreamingStateMachineBase;
import com.zalrito.mobilitylab.views.MobilityLabView;

import java.util.Map;

@Reflected
@Registration({ ModelProtocolHandler.class })
public class GenerateRcpAudioCues implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.generate_rcp_audio_cues;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
			MobilityLabView view = (MobilityLabView) provider.getView();
			AppStreamingStateMachineBase stateMachine = ((AppStreamingStateMachineBase) view.getStateMachine());
			stateMachine.generateAudioCues();
			return null;
		} catch (Exception ex) {
			throw new ModelProtocolException("Failed to generate audio cues for trial.", ex);
		}
	}
}
