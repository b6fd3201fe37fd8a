/*
 * Database update 1 adds lookup indexes to the transform request and event tables and makes
 * chunk_uuid unique on requests. run issues each statement through exSql in turn and never reads
 * its EntityManager argument.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate01_TransformIndicies extends DbUpdater {

	@Override
	public boolean allowNullEntityManager() {
		return true;
	}

	@Override
	public Integer getUpdateNumber() {
		return 1;
	}

	@Override
	public void run(EntityManager em) throws Exception {
		// These are PostgreSQL btree indexes: on clientinstance_id and chunk_uuid of
		// domain_transform_request, and on objectid, utcdate and servercommitdate of
		// domain_transform_event.
		exSql(
				"create index domain_transform_request_clientinstance_id_idx on domain_transform_request using btree(clientinstance_id);",
				true);
		exSql(
				"create index domain_transform_event_objectid_idx on domain_transform_event using  btree (objectid);",
				true);
		exSql(
				"create index domain_transform_event_utcdate_idx on domain_transform_event using  btree (utcdate);",
				true);
		exSql(
				"create index domain_transform_event_servercommitdate_idx on domain_transform_event using  btree (servercommitdate);",
				true);
		exSql(
				"create index domain_transform_request_chunk_uuid_idx on domain_transform_request using btree( chunk_uuid);",
				true);
		// The unique constraint is added last. It fails if existing request rows already share a
		// chunk_uuid value.
		exSql(
				"ALTER TABLE domain_transform_request ADD CONSTRAINT domain_transform_request_chunk_uuid_unique unique(chunk_uuid);",
				true);
	}

	@Override
	public boolean runPreCache() {
		return true;
	}
}
