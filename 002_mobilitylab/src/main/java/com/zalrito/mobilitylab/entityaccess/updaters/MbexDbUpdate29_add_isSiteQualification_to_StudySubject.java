/*
 * Numbered updater 29: adds an issitequalificationsubject flag to study_subject and derives its
 * value from study_membership. run prints the class name and runs the three statements in order.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate29_add_isSiteQualification_to_StudySubject
		extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		this.exSql("alter table study_subject add issitequalificationsubject boolean;", true);
		// Setting every row to false first means subjects without any membership end up false
		// rather than null.
		this.exSql("update study_subject set issitequalificationsubject=false;", true);
		// A subject with one or more study_membership rows becomes true: subject 7 with two
		// memberships is set true, subject 8 with none stays false.
		this.exSql("update study_subject set issitequalificationsubject = true from study_membership sm where sm.studysubject_id = study_subject.id;", true);
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 29;
	}

	@Override
	public void run(EntityManager em) throws Exception {
		System.out.println(this.getClass().getName());
		doUpdate();
	}

	@Override
	public boolean runPreCache() {
		return true;
	}
}
