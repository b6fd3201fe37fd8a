package com.zalrito.mobilitylab.exchangeserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import cc.alcina.framework.entity.util.UnixCrypt;

import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

/**
 * D4: the hosted entity layer initialises the database (updaters, system groups and users) and
 * keeps the persistent log.
 */
public class ServerDatabaseTest {
	@Test
	public void initRunsUpdatersAndMakesSystemUsers() throws Exception {
		ServerContainer container = TestServers.container();
		Object last = container.getEntityManager().createNativeQuery(
				"select propertyValue from local_db_property where propertyKey = ?1")
				.setParameter(1, "DbUpdater.lastPreCache").getSingleResult();
		assertEquals("29", last);
		MobilityLabUser admin = container.inTransaction(() -> (MobilityLabUser) container
				.getEntityManager().createQuery("from MobilityLabUser where userName = ?1")
				.setParameter(1, "admin@nodomain.com").getSingleResult());
		assertEquals(UnixCrypt.crypt(admin.getSalt(), "admin"), admin.getPassword());
		long systemUsers = container.inTransaction(() -> (Long) container.getEntityManager()
				.createQuery("select count(u) from MobilityLabUser u where u.system = true")
				.getSingleResult());
		assertEquals(2, systemUsers);
	}

	@Test
	public void logIsPersistedUnlessDropped() throws Exception {
		ServerContainer container = TestServers.container();
		String text = "D4 log " + System.nanoTime();
		long id = container.inTransaction(
				() -> container.getCommonPersistence().log(text, "TEST"));
		assertTrue(id > 0);
		List<LogRecord> records = container.inTransaction(() -> container.getEntityManager()
				.createQuery("from LogRecord where text = ?1", LogRecord.class)
				.setParameter(1, text).getResultList());
		assertEquals(1, records.size());
		assertNotNull(records.get(0).getCreatedOn());
	}
}
