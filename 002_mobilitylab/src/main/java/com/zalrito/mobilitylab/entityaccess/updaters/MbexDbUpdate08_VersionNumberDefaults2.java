/*
 * Database update 8 fills null optlock values in iid with 0 and realigns the iid_id_seq sequence
 * with the highest id in the table. run logs the class name and delegates to doUpdate.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate08_VersionNumberDefaults2 extends DbUpdater {

	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		// Rows that already have an optlock keep it; only nulls become 0. This uses the
		// one-argument exSql form.
		exSql("update iid set optlock=0 where optlock is null;");		
		// setval marks the sequence as called at max(id), so the next nextval returns max(id)+1.
		// For example, a highest id of 500 gives 501 next.
		exSql("SELECT setval('iid_id_seq', (select max(id) from iid));");		
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 8;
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
