/*
 * Replaces the empty confirmation-status hook. When a trial is kept and its session is a complete
 * site-user qualification, it dispatches a message carrying the JSON map of a study member who may
 * perform the site validation sequence.
 */
package com.zalrito.mobilitylab.cs.logic;

import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformListener;

import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyPermission;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;

public class TrialUpdateTransformListenerRcp extends TrialUpdateTransformListener implements DomainTransformListener {

	@Override
	protected void handleConfirmationStatusUpdate(DomainTransformEvent event) {
		// Only KEEP and KEEP_AND_REDO act; a null new value throws NullPointerException here. The
		// trial comes from the event source rather than from the object store.
		if (event.getNewValue().equals(Trial.TrialConfirmationStatus.KEEP)
				|| event.getNewValue().equals(Trial.TrialConfirmationStatus.KEEP_AND_REDO)) {
			Trial trial = (Trial) event.getSource();
			Session session = trial.getSession();
			if (session != null && session.provideIsSiteUserQualification() && session.provideProtocolComplete()) {
				
				StudySubject subject = session.getStudySubject();

				// Takes the first membership of the subject whose role grants
				// PERFORM_SITE_VALIDATION_SEQUENCE; when none does, no message is sent.
				StudyMembership membership = subject.provideStudyMemberships().stream().filter(m -> {
					return m.getStudyRole().getStudyPermissions().stream()
							.anyMatch(p -> p.equals(StudyPermission.PERFORM_SITE_VALIDATION_SEQUENCE));
				}).findFirst().orElse(null);

				if (membership != null) {
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.SITE_USER_QUALIFICATON,
							membership.getMobilityLabUser().generateJsonMap()));
				}

			}
		}
	}
}
