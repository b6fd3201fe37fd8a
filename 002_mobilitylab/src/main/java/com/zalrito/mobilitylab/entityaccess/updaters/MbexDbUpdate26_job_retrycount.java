/*
 * Numbered updater 26: drops the retrycount and stacktracerequested columns from the job table,
 * printing the class name first and "done" at the end.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate26_job_retrycount extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		String sql = "alter table job drop column retrycount";
		this.exSql(sql, true);
		// The second drop is a separate statement run after the first, so the columns are removed
		// one at a time.
		sql = "alter table job drop column stacktracerequested";
		this.exSql(sql, true);
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 26;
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
