// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.domain;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source whose target (the data source connections come from) can be changed later.
 */
public interface RetargetableDataSource extends DataSource {
	void retarget(DataSource target);

	/**
	 * Hands every call on to the current target.
	 */
	public static class RetargetableDataSourceWrapper implements RetargetableDataSource {
		private volatile DataSource target;

		public RetargetableDataSourceWrapper(DataSource target) {
			this.target = target;
		}

		@Override
		public Connection getConnection() throws SQLException {
			return target.getConnection();
		}

		@Override
		public Connection getConnection(String username, String password)
				throws SQLException {
			return target.getConnection(username, password);
		}

		@Override
		public int getLoginTimeout() throws SQLException {
			return target.getLoginTimeout();
		}

		@Override
		public PrintWriter getLogWriter() throws SQLException {
			return target.getLogWriter();
		}

		@Override
		public Logger getParentLogger() throws SQLFeatureNotSupportedException {
			return target.getParentLogger();
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return iface.isInstance(target) || target.isWrapperFor(iface);
		}

		@Override
		public void retarget(DataSource target) {
			this.target = target;
		}

		@Override
		public void setLoginTimeout(int seconds) throws SQLException {
			target.setLoginTimeout(seconds);
		}

		@Override
		public void setLogWriter(PrintWriter out) throws SQLException {
			target.setLogWriter(out);
		}

		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			return iface.isInstance(target) ? iface.cast(target) : target.unwrap(iface);
		}
	}
}
