/*
 * Numbered updater 28: adds a bigint study_id column to daviceallocationgroup with no default and
 * no backfill, so every existing row holds null there.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate28_dag_study_id extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		// create ddl
		this.exSql("alter table daviceallocationgroup add column study_id bigint", true);
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 28;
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
