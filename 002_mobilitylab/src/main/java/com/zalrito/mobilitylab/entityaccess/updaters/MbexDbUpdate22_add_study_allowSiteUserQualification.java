/*
 * Numbered updater 22: adds a boolean requireSiteUserQualification column to study and then writes
 * false into it on every row. run prints the class name, calls doUpdate and never reads em.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate22_add_study_allowSiteUserQualification
		extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		this.exSql(
				"alter table study add requireSiteUserQualification BOOLEAN default false;",
				true);
		// Runs after the column exists and has no where clause, so every row ends up false
		// whatever the add left in existing rows.
		this.exSql("update study set requireSiteUserQualification=false;",
				true);
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 22;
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
