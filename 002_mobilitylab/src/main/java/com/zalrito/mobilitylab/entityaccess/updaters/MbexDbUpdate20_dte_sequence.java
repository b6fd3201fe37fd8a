/*
 * Reconfigures one database sequence to hand out ids in steps of 500, as numbered updater 20. run
 * passes each listed name to updateSequence50, which reads the sequence's next value, sets its
 * increment to 500 and moves the sequence up to the next multiple of 500. A name other than the
 * one handled case throws UnsupportedOperationException, and any failure is rethrown as
 * WrappedRuntimeException.
 */
package com.zalrito.mobilitylab.entityaccess.updaters;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.entity.persistence.CommonPersistenceBase;
import cc.alcina.framework.entity.persistence.updater.DbUpdater;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

@Registration(DbUpdater.class)
public class MbexDbUpdate20_dte_sequence extends DbUpdater {
	@Override
	public boolean allowNullEntityManager() {
		// run never reads em, so a null entity manager does no harm here.
		return true;
	}

	@Override
	public Integer getUpdateNumber() {
		return 20;
	}

	@Override
	public void run(EntityManager em) throws Exception {
		List<String> sequenceNames = Arrays
				.asList("domain_transform_event_id_seq");
		sequenceNames.forEach(this::updateSequence50);
	}

	@Override
	public boolean runPreCache() {
		return true;
	}

	void updateSequence50(String sequenceName) {
		try (Connection conn = Registry
				.impl(CommonPersistenceBase.CommonPersistenceConnectionProvider.class)
				.getConnection()) {
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(
					Ax.format("select nextval('%s');", sequenceName));
			rs.next();
			int incrementBy = 1;
			switch (sequenceName) {
			case "domain_transform_event_id_seq":
				incrementBy = 500;
				long nextVal = rs.getLong(1);
				// Rounds up to the next multiple of 500, always strictly above nextVal: 1234 gives
				// 1234 - 234 + 500 = 1500, and 1500 gives 2000.
				long roundUpNextVal = nextVal - nextVal % incrementBy
						+ incrementBy;
				// nextval was read before this alter, so the rounding starts from the counter as
				// it stood before the increment changed.
				stmt.executeUpdate(Ax.format("alter sequence %s INCREMENT %s;",
						sequenceName, incrementBy));
				String seq = Ax.format("select setval('%s',%s);", sequenceName,
						roundUpNextVal);
				Ax.out(seq);
				rs = stmt.executeQuery(seq);
				break;
			default:
				throw new UnsupportedOperationException();
			}
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}
}
