/*
 * Numbered updater 27: adds two boolean flags, forceUpload and uploadedContentDeletedFromServerFs,
 * to devicedatafile, and right after each add fills the new column with false wherever it is null.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate27_ddf_flags extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	public void doUpdate() throws Exception {
		// Added without a default, so existing rows start with null; the update that follows turns
		// those into false.
		this.exSql("alter table devicedatafile add column forceUpload bool",
				true);
		this.exSql(
				"update devicedatafile set forceUpload=false where forceUpload is null",
				true);
		// Same pattern as forceUpload: add the column, then backfill false over the nulls.
		this.exSql(
				"alter table devicedatafile add column uploadedContentDeletedFromServerFs bool",
				true);
		this.exSql(
				"update devicedatafile set uploadedContentDeletedFromServerFs=false where uploadedContentDeletedFromServerFs is null",
				true);
		System.out.format("done");
	}

	@Override
	public Integer getUpdateNumber() {
		return 27;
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
