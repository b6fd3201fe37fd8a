// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.updater;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.persistence.CommonPersistenceBase;

/**
 * One numbered change to the application database. DbUpdateRunner runs each registered updater
 * once, in number order, either before the domain store is loaded (runPreCache) or after.
 */
public abstract class DbUpdater {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Whether run() may be given a null EntityManager (updaters that only use exSql).
	 */
	public boolean allowNullEntityManager() {
		return false;
	}

	public abstract Integer getUpdateNumber();

	public abstract void run(EntityManager em) throws Exception;

	public boolean runPreCache() {
		return true;
	}

	/**
	 * Executes the SQL (one or more statements) on a new JDBC connection from the registered
	 * CommonPersistenceConnectionProvider; failures are thrown.
	 */
	protected void exSql(String sql) throws SQLException {
		exSql(sql, false);
	}

	/**
	 * As exSql(sql); with ignoreFailure a failing statement (e.g. a column that already exists)
	 * is logged and the update goes on.
	 */
	protected void exSql(String sql, boolean ignoreFailure) throws SQLException {
		try (Connection connection = Registry
				.impl(CommonPersistenceBase.CommonPersistenceConnectionProvider.class)
				.getConnection(); Statement statement = connection.createStatement()) {
			statement.execute(sql);
			if (!connection.getAutoCommit()) {
				connection.commit();
			}
		} catch (SQLException e) {
			if (!ignoreFailure) {
				throw e;
			}
			logger.warn("Update {}: statement failed (ignored): {} - {}", getUpdateNumber(),
					sql, e.getMessage());
		}
	}
}
