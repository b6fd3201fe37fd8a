/*
 * Numbered updater 23: loads SQL text from the classpath resource named after this class and runs
 * it in a single exSql call, so the resource alone decides which statements execute.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.Io;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate23_add_pg_listener_triggers extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		String sql = Io.read().resource("MbexDbUpdate23_add_pg_listener_triggers.sql").asString();
		// Editing the resource changes what this updater does without touching this class.
		this.exSql(sql, true);
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 23;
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
