/*
 * Database update 19 adds four columns, each followed by a backfill: allowunspecifieddevices on
 * deviceallocationconfiguration, and uploadSessionIncompleteFileCount,
 * uploadSessionIncompleteFileBytes and removedFromDock on device.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate19_dag_config extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	@Override
	public Integer getUpdateNumber() {
		return 19;
	}

	@Override
	public void run(EntityManager em) throws Exception {
		exSql("alter table deviceallocationconfiguration add column allowunspecifieddevices bool", true);
		// Each UPDATE fills only the nulls left by the ALTER before it, which sets no default.
		// Here, existing configurations get false.
		exSql("update deviceallocationconfiguration set allowunspecifieddevices=false where allowunspecifieddevices is null", true);
		
		exSql("alter table device add column uploadSessionIncompleteFileCount integer", true);
		// PostgreSQL folds unquoted mixed-case names to lowercase, so this column is stored as
		// uploadsessionincompletefilecount. Existing devices start at 0.
		exSql("update device set uploadSessionIncompleteFileCount=0 where uploadSessionIncompleteFileCount is null", true);
		// Bytes use bigint while the file count stays integer, so large upload totals fit.
		exSql("alter table device add column uploadSessionIncompleteFileBytes bigint", true);
		exSql("update device set uploadSessionIncompleteFileBytes=0 where uploadSessionIncompleteFileBytes is null", true);

		exSql("alter table device add column removedFromDock bool", true);
		// Existing devices get removedFromDock false; rows that already hold a value keep it.
		exSql("update device set removedFromDock=false where removedFromDock is null", true);
	}

	@Override
	public boolean runPreCache() {
		return true;
	}
}
