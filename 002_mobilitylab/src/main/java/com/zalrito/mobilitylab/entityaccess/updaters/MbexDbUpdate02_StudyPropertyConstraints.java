/*
 * Database update 2 adds a unique constraint on study_property, so one study can't hold two
 * properties with the same name. run ignores its EntityManager.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate02_StudyPropertyConstraints extends DbUpdater {

	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	@Override
	public Integer getUpdateNumber() {
		return 2;
	}

	@Override
	public void run(EntityManager em) throws Exception {
		// Existing rows that duplicate a (name, study_id) pair make this statement fail.
		exSql(
				"ALTER TABLE study_property ADD CONSTRAINT study_propertyname_study_id UNIQUE (name,study_id);",true);
	}

	@Override
	public boolean runPreCache() {
		return true;
	}
}
