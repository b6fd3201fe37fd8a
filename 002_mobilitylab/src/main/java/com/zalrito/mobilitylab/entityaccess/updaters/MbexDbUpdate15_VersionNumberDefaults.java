/*
 * Database update 15 makes 1 the column default for optlock on client_instance and classref. Rows
 * inserted without an optlock value then start at 1. run logs the class name and delegates to
 * doUpdate.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate15_VersionNumberDefaults extends DbUpdater {

	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		// Changing a default rewrites no stored values; existing rows keep whatever optlock they
		// already hold.
		exSql("alter table client_instance alter column optlock set DEFAULT 1;", true);
		exSql("alter table classref alter column optlock set DEFAULT 1;", true);
		System.out.format("done");

	}

	@Override
	public Integer getUpdateNumber() {
		return 15;
	}

	@Override
	public void run(EntityManager em) throws Exception {
		System.out.println(getClass().getName());
		doUpdate();
	}

	@Override
	public boolean runPreCache() {
		return true;
	}
}
