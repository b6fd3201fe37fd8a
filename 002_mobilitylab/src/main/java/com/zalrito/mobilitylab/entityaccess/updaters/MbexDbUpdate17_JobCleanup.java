/*
 * Database update 17 drops the clustered, key_ and queue columns from the job table, one ALTER per
 * column, without reading its EntityManager.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate17_JobCleanup extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	@Override
	public Integer getUpdateNumber() {
		return 17;
	}

	@Override
	public void run(EntityManager em) throws Exception {
		// These are plain DROP COLUMN statements with no IF EXISTS, so each one fails if its
		// column is already gone.
		exSql("alter table job drop column clustered", true);
		exSql("alter table job drop column key_", true);
		exSql("alter table job drop column queue", true);
	}

	@Override
	public boolean runPreCache() {
		return true;
	}
}
