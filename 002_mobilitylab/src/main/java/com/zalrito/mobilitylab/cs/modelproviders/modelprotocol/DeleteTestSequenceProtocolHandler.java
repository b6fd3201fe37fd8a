/*
 * Deletes a test sequence of the selected study by exact name and answers with the refreshed study
 * protocol from GetStudyProtocolHandler. Only the first sequence with that name is deleted. If no
 * name matches, nothing is deleted and the protocol is still returned.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;

import java.util.List;
import java.util.Map;

@Reflected
@Registration(value = ModelProtocolHandler.class)
public class DeleteTestSequenceProtocolHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {

		return ModelProtocol.delete_test_sequence;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			// An absent sequenceName gives a NullPointerException, which is wrapped as "Unable to
			// delete test sequence."
			String sequenceName = parameterMap.get("sequenceName")[0];

			List<ProtocolDefinition> sequences= TestSequenceUtil.getTestSequences(ModelProvider.getInstance().getSelectedStudy());
			for (ProtocolDefinition sequence : sequences) {
				if (sequence.getName().equals(sequenceName)) {
					ModelProvider.getInstance().deleteTestSequence(sequence);
					// The loop stops after the first deletion, so any later sequence with the same
					// name remains.
					break;
				}
			}
			// The incoming parameter map is passed on unchanged to build the response.
			return new GetStudyProtocolHandler().processRequest(parameterMap);
		} catch (Exception e) {
			throw new ModelProtocolException("Unable to delete test sequence.", e);
		}
	}

}
