/*
 * Database update 9 adds a hasSuccessfullyLoggedIn boolean column to users. run logs the class
 * name, then doUpdate issues the ALTER through exSql and prints a marker; the EntityManager is not
 * read.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate09_HasLoggedIn extends DbUpdater {

	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		// Because the column has default false, PostgreSQL fills existing user rows with false as
		// well as new ones.
		exSql("alter table users add hasSuccessfullyLoggedIn BOOLEAN default false;", true);
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 9;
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
