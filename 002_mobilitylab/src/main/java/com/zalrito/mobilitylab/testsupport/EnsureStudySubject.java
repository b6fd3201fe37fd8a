/*
 * Ensures the test study and then one fixed test subject attached to it, and returns the subject.
 */
package com.zalrito.mobilitylab.testsupport;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;

import java.util.Date;

public class EnsureStudySubject {
	public static final String PUBLIC_ID = "2345";
	public static final String SUBJECT_FIRST_NAME = "robin";
	public static final String SUBJECT_LAST_NAME = "testerson";
	/**
	 * Fixed millisecond value passed to Date as the subject's date of birth.
	 */
	public static final Date DOB = new Date(25484400000L);

	public static StudySubject ensure() {
		// Calling the study fixture first means the study exists and is selected before the
		// subject links to it.
		Study study = EnsureStudy.ensure();
		StudySubject subject = Domain.ensure(StudySubject.class, "publicID", PUBLIC_ID);
		subject.setFirstName(SUBJECT_FIRST_NAME);
		subject.setLastName(SUBJECT_LAST_NAME);
		subject.setDateOfBirth(DOB);
		subject.setStudy(study);
		Log.getInstance().logInfo(Ax.format("Test subject created: %s : %s, %s",
				PUBLIC_ID, SUBJECT_LAST_NAME, SUBJECT_FIRST_NAME));
		return subject;
	}

}
