/*
 * Creates a KEEP trial for a recording made at home. It looks up the subject by id and local id,
 * then picks or creates the session that will hold the trial and makes that session the selected
 * one. It adds the trial with the recording's start and stop times and the current user, then
 * calls the transform listener's flushAndRun. It returns null, and any failure is wrapped in a
 * ModelProtocolException.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.util.Date;
import java.util.Map;

public class CreateTrialForUploadedRecordingHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.create_trial_for_uploaded_recording;
	}

	
	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			Long subjectId = Long.valueOf(parameterMap.get("subjectId")[0]);
			Long subjectLocalId = Long.valueOf(parameterMap.get("subjectLocalId")[0]);
			String testName = parameterMap.get("testName")[0];
			String conditionName = parameterMap.get("conditionName")[0];
			String sessionName = parameterMap.get("sessionName")[0];
			// startTime and stopTime are epoch milliseconds, because they are passed straight to
			// new Date(long); non-numeric text throws NumberFormatException, which is wrapped.
			Long startTime = Long.valueOf(parameterMap.get("startTime")[0]);
			Long stopTime = Long.valueOf(parameterMap.get("stopTime")[0]);
			// Boolean.valueOf yields true only for "true" in any letter case, so any other value
			// takes the reuse-or-create Ad-Hoc path.
			Boolean createSession = Boolean.valueOf(parameterMap.get("createSession")[0]);
			
			ModelProvider provider = ModelProvider.getInstance();
			
			// The subject is resolved by pairing its id with its local id in an EntityLocator.
			StudySubject subject = Domain.find(new EntityLocator(StudySubject.class, subjectId, subjectLocalId));
			Session session = null;
			
			// With createSession, a fresh session is typed with sessionName. Otherwise the first
			// existing session typed "Ad-Hoc" is reused, and one is created only if none exists,
			// so repeated uploads share a single Ad-Hoc session.
			if (createSession) {
				session = provider.addSession(subject, "");
				session.setType(sessionName);
			} else {
				session = subject.provideSessions().stream().filter(s -> s.getType().equals("Ad-Hoc")).findFirst().orElse(null);
				if (session == null) {
					session = provider.addSession(subject, "");
					session.setType("Ad-Hoc");
				}
			}
			
			// The session is selected before the trial is added, so the provider's selected
			// session is the one that holds the new trial.
			provider.setSelectedSession(session);
			
			Trial trial = provider.addTrialToSession(session, testName, conditionName);
			trial.setDate(new Date(startTime));
			trial.setStopTime(new Date(stopTime));
			trial.setConfirmationStatus(Trial.TrialConfirmationStatus.KEEP);
			trial.setRecordingType(Trial.TrialRecordingType.HOME);
			// The cast requires the permissions manager's current user to be a MobilityLabUser;
			// any other user type throws ClassCastException, which the catch wraps.
			trial.setMobilityLabUser((MobilityLabUser) PermissionsManager.get().getUser());
			
			// The runnable given to flushAndRun only writes a debug log line, so nothing later in
			// this method depends on it.
			Runnable runnable = () -> {
				Log.getInstance().logDebug("Returned from flushAndRun");
			};		
			
			CommitToStorageTransformListener.flushAndRun(runnable);
					
			return null;
			
		} catch (Exception ex) {
			throw new ModelProtocolException("Failed to create trial from recording.", ex);
		}
	}

}
