/*
 * Database update 16 ensures publication counters exist. It hands its EntityManager to the
 * registered CommonPersistenceBase implementation and calls ensurePublicationCounters on it.
 * Unlike the SQL updaters, it doesn't use exSql.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.persistence.CommonPersistenceBase;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate16_PublicationCounters extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		// Returns false because run passes em on to the persistence base rather than ignoring it.
		return false;
	}

	@Override
	public Integer getUpdateNumber() {
		return 16;
	}

	@Override
	public void run(EntityManager em) throws Exception {
		System.out.println(getClass().getName());
		CommonPersistenceBase persistenceBase = Registry
				.impl(CommonPersistenceBase.class);
		// The manager is set before ensurePublicationCounters, so that call works through this
		// updater's EntityManager.
		persistenceBase.setEntityManager(em);
		persistenceBase.ensurePublicationCounters();
	}

	@Override
	public boolean runPreCache() {
		return true;
	}
}
