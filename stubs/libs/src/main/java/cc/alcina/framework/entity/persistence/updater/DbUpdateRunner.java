// Stand-in for the alcina framework's updater runner (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.updater;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.persistence.CommonPersistenceBase;

/**
 * Runs the registered DbUpdaters of one phase (pre- or post-domain-store) whose number is above
 * the last one run in that phase, in number order. The last number run per phase is kept in the
 * local_db_property table (keys DbUpdater.lastPreCache / DbUpdater.lastPostCache), written after
 * each updater.
 */
public class DbUpdateRunner {
	private static final Logger logger = LoggerFactory.getLogger(DbUpdateRunner.class);

	private final EntityManager entityManager;

	public DbUpdateRunner(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void run(boolean preCache) throws Exception {
		String key = preCache ? "DbUpdater.lastPreCache" : "DbUpdater.lastPostCache";
		int last = readLast(key);
		List<DbUpdater> updaters = Registry.query(DbUpdater.class).implementations()
				.filter(u -> u.runPreCache() == preCache && u.getUpdateNumber() > last)
				.sorted(Comparator.comparing(DbUpdater::getUpdateNumber))
				.collect(Collectors.toList());
		for (DbUpdater updater : updaters) {
			if (entityManager == null && !updater.allowNullEntityManager()) {
				throw new IllegalStateException(String.format(
						"Update %s (%s) needs an EntityManager", updater.getUpdateNumber(),
						updater.getClass().getName()));
			}
			logger.info("Running db update {} ({})", updater.getUpdateNumber(),
					updater.getClass().getSimpleName());
			updater.run(entityManager);
			if (entityManager != null && entityManager.isJoinedToTransaction()) {
				entityManager.flush();
			}
			writeLast(key, updater.getUpdateNumber());
		}
	}

	private Connection connection() {
		return Registry.impl(CommonPersistenceBase.CommonPersistenceConnectionProvider.class)
				.getConnection();
	}

	private int readLast(String key) throws SQLException {
		try (Connection connection = connection();
				PreparedStatement statement = connection.prepareStatement(
						"select propertyValue from local_db_property where propertyKey = ?")) {
			statement.setString(1, key);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() && rs.getString(1) != null ? Integer.parseInt(rs.getString(1))
						: 0;
			}
		}
	}

	private void writeLast(String key, int number) throws SQLException {
		try (Connection connection = connection()) {
			int updated;
			try (PreparedStatement statement = connection.prepareStatement(
					"update local_db_property set propertyValue = ? where propertyKey = ?")) {
				statement.setString(1, String.valueOf(number));
				statement.setString(2, key);
				updated = statement.executeUpdate();
			}
			if (updated == 0) {
				try (PreparedStatement statement = connection.prepareStatement(
						"insert into local_db_property (id, propertyKey, propertyValue) values (nextval('local_db_property_id_seq'), ?, ?)")) {
					statement.setString(1, key);
					statement.setString(2, String.valueOf(number));
					statement.executeUpdate();
				}
			}
			if (!connection.getAutoCommit()) {
				connection.commit();
			}
		}
	}
}
