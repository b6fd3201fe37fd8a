/*
 * Database update 18 adds a requiressubject boolean to deviceallocationconfiguration, then sets it
 * to true on every row where it is still null.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate18_DAC_01 extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	@Override
	public Integer getUpdateNumber() {
		return 18;
	}

	@Override
	public void run(EntityManager em) throws Exception {
		exSql("alter table deviceallocationconfiguration add column requiressubject bool", true);
		// The column is added without a default, so existing rows start null. This backfill must
		// follow the ALTER, and it leaves non-null values alone.
		exSql("update deviceallocationconfiguration set requiressubject=true where requiressubject is null", true);
	}

	@Override
	public boolean runPreCache() {
		return true;
	}
}
