// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.jvmclient.persistence;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

/**
 * The local transform store in an embedded Derby database, in folder
 * "transforms" under the given home folder. One connection is kept open
 * (auto-commit on unless a caller turns it off).
 */
public class EmbeddedDerbyTransformPersistence extends JdbcTransformPersistence {
	public static LocalTransformPersistence get() {
		return LocalTransformPersistence.get();
	}

	private final String derbyHomePath;

	private Connection connection;

	public EmbeddedDerbyTransformPersistence(String derbyHomePath) {
		this.derbyHomePath = derbyHomePath;
	}

	/**
	 * Closes the connection (the database stays).
	 */
	public synchronized void close() throws SQLException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	@Override
	public synchronized Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			String path = new File(derbyHomePath, "transforms")
					.getAbsolutePath();
			try {
				Class.forName("org.apache.derby.iapi.jdbc.AutoloadedDriver");
			} catch (ClassNotFoundException e) {
				throw new SQLException(e);
			}
			connection = DriverManager
					.getConnection("jdbc:derby:" + path + ";create=true");
		}
		return connection;
	}

	public String getDerbyHomePath() {
		return this.derbyHomePath;
	}
}
