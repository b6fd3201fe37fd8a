/*
 * Numbered updater 21: drops the processed column from the devicedatafile table, printing the
 * class name before and "done" after. run never reads em, which fits allowNullEntityManager
 * returning true.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate21_remove_ddf_processed extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		// Nothing is copied out first, so the column's values are gone once this runs.
		this.exSql("alter table devicedatafile drop column processed", true);
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 21;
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
