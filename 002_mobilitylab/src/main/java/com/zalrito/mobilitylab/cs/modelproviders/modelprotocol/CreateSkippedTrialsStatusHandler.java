/*
 * Marks a batch of tests as skipped in the currently selected session. The testDefinitions JSON
 * gives a test name and condition name for each entry, and each entry becomes a new trial added
 * through the model provider. Every trial is stamped SKIP with the shared status text, the notes,
 * the current time and the timezone. The method returns null, and any failure, including an absent
 * parameter or malformed JSON, is raised as a ModelProtocolException.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import elemental.json.Json;
import elemental.json.JsonArray;
import elemental.json.JsonObject;

import java.util.Date;
import java.util.Map;

@Reflected
@Registration(value = ModelProtocolHandler.class)
public class CreateSkippedTrialsStatusHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.create_skipped_trials;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {

			// Each parameter is the first element of its value array; an absent key gives a null
			// array and a NullPointerException, which the catch below wraps.
			String jsonBlob = parameterMap.get("testDefinitions")[0];
			String confirmationStatusString = parameterMap.get("confirmationStatusString")[0];
			String trialNotes = parameterMap.get("trialNotes")[0];

			JsonObject defs = Json.parse(jsonBlob);
			// The blob is an object whose "testDefinitions" member is an array of objects, e.g.
			// {"testDefinitions":[{"testName":"Walk","conditionName":"Fast"}]} creates one trial.
			JsonArray testDefinitions = (JsonArray) defs.get("testDefinitions");

			ModelProvider modelProvider = ModelProvider.getInstance();
			Session selectedSession = modelProvider.getSelectedSession();

			// An empty array creates no trials, and trials added before a failing entry are not
			// removed by this method.
			for (int i = 0; i < testDefinitions.length(); i++) {
				JsonObject d = (JsonObject) testDefinitions.get(i);
				Trial trial = modelProvider.addTrialToSession(selectedSession, d.get("testName").asString(), d.get("conditionName").asString());

				trial.setConfirmationStatus(Trial.TrialConfirmationStatus.SKIP);
				trial.setConfirmationStatusString(confirmationStatusString);
				// Each trial gets its own new Date, so timestamps within one batch can differ
				// slightly.
				trial.setDate(new Date());
				trial.setTimezone(modelProvider.getTimezoneLocale());
				trial.setNotes(trialNotes);
			}

			return null;
		} catch (Exception ex) {
			throw new ModelProtocolException("Unable to create skipped trials for subject", ex);
		}
	}

}
