/*
 * Database update 5 sets optlock to 1 on every classref row. run logs the class name and delegates
 * to doUpdate, which issues the statement and prints a marker.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate05_ClassrefVersionNumbers extends DbUpdater {

	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		// There is no WHERE clause, so rows with any previous optlock value, null included, all
		// become 1.
		exSql("update classref set optlock=1;",true);
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 5;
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
