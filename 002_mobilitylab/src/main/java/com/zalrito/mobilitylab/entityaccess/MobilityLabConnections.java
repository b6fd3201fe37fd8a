/*
 * Static helpers for reaching the PostgreSQL database. They give a direct JDBC connection built
 * from the dbUrl, dbUser and dbPassword settings, a container DataSource found by the dbJndiPath
 * setting, and raw getters for those settings. initDomainStore builds, registers and warms up the
 * domain store over that DataSource, running as the system user with per-object permissions turned
 * off. The two connection helpers rethrow any exception as WrappedRuntimeException.
 */
package com.zalrito.mobilitylab.entityaccess;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.entity.Configuration;
import cc.alcina.framework.entity.MetricLogging;
import cc.alcina.framework.entity.logic.permissions.ThreadedPermissionsManager;
import cc.alcina.framework.entity.persistence.domain.DomainStore;
import cc.alcina.framework.entity.persistence.domain.RetargetableDataSource;
import cc.alcina.framework.entity.projection.PermissibleFieldFilter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.ThreadPoolExecutor;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class MobilityLabConnections {
	public static Connection getConnection() {
		try {
			// Loads the driver class so that DriverManager can find it; a missing driver fails
			// here, before any connect attempt.
			Class.forName("org.postgresql.Driver");
			// Each call opens a new connection, and the caller is the one who must close it.
			Connection conn = DriverManager.getConnection(Configuration.get(
					MobilityLabPersistence.class, "dbUrl"), Configuration.get(
					MobilityLabPersistence.class, "dbUser"), Configuration.get(
					MobilityLabPersistence.class, "dbPassword"));
			return conn;
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public static DataSource getDataSource() {
		try {
			@SuppressWarnings("resource")
			Context initialContext = new InitialContext();
			// Each call makes a new InitialContext with the default environment and does a new
			// lookup.
			DataSource datasource = (DataSource) initialContext.lookup(Configuration.get(
					MobilityLabPersistence.class, "dbJndiPath"));
			return datasource;
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public static String getPostgresPassword() {
		return Configuration.get(MobilityLabPersistence.class, "dbPassword");
	}

	public static String getPostgresUrl() {
		return Configuration.get(MobilityLabPersistence.class, "dbUrl");
	}

	public static String getPostgresUsername() {
		return Configuration.get(MobilityLabPersistence.class, "dbUser");
	}

	public static DomainStore initDomainStore(
			DomainStore.Builder domainStoreBuilder,
			ThreadPoolExecutor warmupExecutor) throws Exception {
		try {
			// The finally block undoes this push and the permissions flag whether warmup succeeds
			// or throws, so later work does not go on as system user with per-object checks off.
			ThreadedPermissionsManager.cast().pushSystemUser();
			PermissibleFieldFilter.disablePerObjectPermissions = true;
			MetricLogging.get()
					.start(MobilityLabPersistence.MT_CACHE_DOMAIN_STORE);
			// The loader reads through a retargetable wrapper around the JNDI DataSource and is
			// given warmupExecutor; the store is registered before warmup() is called on it.
			DomainStore domainStore = domainStoreBuilder
					.withLoaderDatabase(warmupExecutor,
							new RetargetableDataSource.RetargetableDataSourceWrapper(
									getDataSource()))
					.register();
			domainStore.warmup();
			MetricLogging.get()
					.end(MobilityLabPersistence.MT_CACHE_DOMAIN_STORE);
			return domainStore;
		} finally {
			PermissibleFieldFilter.disablePerObjectPermissions = false;
			ThreadedPermissionsManager.cast().popSystemUser();
		}
	}
}
