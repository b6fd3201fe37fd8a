/*
 * Reacts to Trial transforms committed to storage and routes each to a handler: a simple-value
 * change of confirmationStatus, a reference change of testDefinition, or object creation. All
 * other events, and events for other classes or commit types, are ignored. Handlers load or modify
 * the trial through the global TransformManager and Domain, and subclasses can override any
 * handler.
 */
package com.zalrito.mobilitylab.cs.logic;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.CommitType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformListener;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Trial;

public class TrialUpdateTransformListener implements DomainTransformListener {

	@Override
	public void domainTransform(DomainTransformEvent event) throws DomainTransformException {
		if (event.getCommitType() != CommitType.TO_STORAGE || event.getObjectClass() != Trial.class) {
			return;
		}
		if (event.getTransformType() == TransformType.CHANGE_PROPERTY_SIMPLE_VALUE
				&& event.getPropertyName().equals("confirmationStatus")) {
			handleConfirmationStatusUpdate(event);
		} else if (event.getTransformType() == TransformType.CHANGE_PROPERTY_REF
				&& event.getPropertyName().equals("testDefinition")) {
			handleSessionForPassiveTrial(event);
		} else if (event.getTransformType().equals(TransformType.CREATE_OBJECT)) {
			handleCreate(event);
		}
	}
	
	
	/**
	 * Does nothing here; TrialUpdateTransformListenerRcp overrides it.
	 */
	protected void handleConfirmationStatusUpdate(DomainTransformEvent event)
	{
		
		
	}

	protected void handleSessionForPassiveTrial(DomainTransformEvent event) {
		Trial trial = (Trial) TransformManager.get().getObjectStore().getObject(Trial.class, event.getObjectId(),
				event.getObjectLocalId());
		// Requires a non-null test name. An Actigraphy or Passive Lumbar trial with no session, or
		// an Ad-Hoc one, gets a new session of the matching type for the same study subject. For
		// example, an Actigraphy trial in an Ad-Hoc session moves to a new Actigraphy session, and
		// a later test definition change then leaves it alone because its session type is no
		// longer Ad-Hoc.
		if (trial.getTestName().equals("Actigraphy")
				&& (trial.getSession() == null || trial.getSession().getType().equals("Ad-Hoc"))) {
			Session actigraphySession = (Session) Domain.create(Session.class);
			actigraphySession.setStudySubject(trial.getStudySubject());
			actigraphySession.setType("Actigraphy");
			trial.setSession(actigraphySession);
		} else if (trial.getTestName().equals("Passive Lumbar")
				&& (trial.getSession() == null || trial.getSession().getType().equals("Ad-Hoc"))) {
			Session passiveLumbarSession = (Session) Domain.create(Session.class);
			passiveLumbarSession.setStudySubject(trial.getStudySubject());
			passiveLumbarSession.setType("Passive Lumbar");
			trial.setSession(passiveLumbarSession);
		}
	}
	
	protected void handleCreate(DomainTransformEvent event) {
		
		// Stamps the new trial with the user performing the commit, cast to MobilityLabUser.
		MobilityLabUser user = (MobilityLabUser) PermissionsManager.get().getUser();
		Trial trial = (Trial) TransformManager.get().getObjectStore().getObject(Trial.class, event.getObjectId(),
				event.getObjectLocalId());
		trial.setMobilityLabUser(user);

	}
}
