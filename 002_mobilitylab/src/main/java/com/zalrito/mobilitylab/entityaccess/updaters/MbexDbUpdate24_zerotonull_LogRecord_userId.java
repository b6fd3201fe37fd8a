/*
 * Numbered updater 24: in the logging table, replaces a user_id of 0 with null; rows holding any
 * other value, or already null, are left alone.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate24_zerotonull_LogRecord_userId extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		// A second run finds no zero rows left, so it changes nothing.
		String sql = "update logging set user_id=null where user_id=0";
		this.exSql(sql, true);
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 24;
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
