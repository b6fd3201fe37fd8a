/*
 * Database update 10 only prints a placeholder message. run keeps the EntityManager in a field,
 * logs the class name and calls doUpdate, which issues no SQL.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate10_TransformModelRefs extends DbUpdater {
	private EntityManager em;

	@Override
	public boolean allowNullEntityManager() {
		// Returns false, unlike the updaters here that only issue SQL through exSql and return
		// true.
		return false;
	}

	public void doUpdate() throws Exception {
		System.out.format("placeholder (replaced by servlet layer updater)");
	}

	@Override
	public Integer getUpdateNumber() {
		return 10;
	}

	@Override
	public void run(EntityManager em) throws Exception {
		this.em = em;
		System.out.println(getClass().getName());
		doUpdate();
	}

	@Override
	public boolean runPreCache() {
		// Also false, while most other updaters in this package return true.
		return false;
	}
}
