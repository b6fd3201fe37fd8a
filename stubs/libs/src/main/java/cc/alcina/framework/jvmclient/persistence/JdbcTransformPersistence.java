// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.jvmclient.persistence;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecordType;
import cc.alcina.framework.gwt.persistence.client.KeyValueStore;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

/**
 * The local transform store in a JDBC database: table transformrequests (one
 * row per stored request: id, transform (the request's text), timestamp,
 * user_id, clientInstance_id, request_id, clientInstance_auth,
 * transform_request_type, transform_event_protocol, tag, chunk_uuid) and
 * table keyvaluepairs (the KeyValueStore, registered when the store opens).
 */
public abstract class JdbcTransformPersistence extends LocalTransformPersistence {
	/**
	 * The row's columns as the given types: pairs of column name and class
	 * (Integer, Long, String or an enum class); SQL nulls stay null.
	 */
	public static Map<String, Object> getFieldsAs(ResultSet rs, Object[] params)
			throws SQLException {
		Map<String, Object> result = new LinkedHashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			String column = (String) params[i];
			Class<?> type = (Class<?>) params[i + 1];
			Object value;
			if (type == Integer.class) {
				value = rs.getInt(column);
			} else if (type == Long.class) {
				value = rs.getLong(column);
			} else {
				String text = rs.getString(column);
				value = text == null || !type.isEnum() ? text
						: Enum.valueOf((Class<Enum>) type, text);
			}
			if (rs.wasNull()) {
				value = null;
			}
			result.put(column, value);
		}
		return result;
	}

	public abstract Connection getConnection() throws SQLException;

	@Override
	public synchronized void clearAllPersisted(AsyncCallback<Void> callback) {
		try (Statement statement = getConnection().createStatement()) {
			statement.execute("delete from transformrequests");
			commit();
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(null);
	}

	@Override
	public synchronized void getTransforms(DeltaApplicationRecordType[] types,
			AsyncCallback<Iterator<DeltaApplicationRecord>> callback) {
		List<DeltaApplicationRecord> records = new ArrayList<>();
		StringBuilder sql = new StringBuilder(
				"select * from transformrequests where transform_request_type in (");
		for (int i = 0; i < types.length; i++) {
			sql.append(i == 0 ? "?" : ",?");
		}
		sql.append(") order by id");
		try (PreparedStatement statement = getConnection()
				.prepareStatement(sql.toString())) {
			for (int i = 0; i < types.length; i++) {
				statement.setString(i + 1, types[i].name());
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					records.add(toRecord(rs));
				}
			}
		} catch (Exception e) {
			callback.onFailure(e);
			return;
		}
		callback.onSuccess(records.iterator());
	}

	/**
	 * Gives the rows of the old client instance the new client instance (id
	 * and auth) and user.
	 */
	public void reparentToClientInstanceAndUserId(
			long oldClientInstanceId, ClientInstance clientInstance, long userId,
			AsyncCallback<Boolean> callback) {
		// the callback runs once the store is free again (it may wait for other users of it)
		Exception failure = null;
		synchronized (this) {
			try (PreparedStatement statement = getConnection().prepareStatement(
					"update transformrequests set clientInstance_id=?, clientInstance_auth=?, user_id=? where clientInstance_id=?")) {
				statement.setLong(1, clientInstance.getId());
				statement.setInt(2, clientInstance.getAuth() == null ? 0 : clientInstance.getAuth());
				statement.setLong(3, userId);
				statement.setLong(4, oldClientInstanceId);
				statement.executeUpdate();
				commit();
			} catch (Exception e) {
				failure = e;
			}
		}
		if (failure != null) {
			callback.onFailure(failure);
			return;
		}
		callback.onSuccess(true);
	}

	/**
	 * Marks every stored request as made here and not yet persisted by a
	 * server (so that all of them are uploaded).
	 */
	public void updateTransformTableRequestType(
			AsyncCallback<Boolean> callback) {
		// the callback runs once the store is free again (it may wait for other users of it)
		Exception failure = null;
		synchronized (this) {
			try (PreparedStatement statement = getConnection().prepareStatement(
					"update transformrequests set transform_request_type=?")) {
				statement.setString(1,
						DeltaApplicationRecordType.LOCAL_TRANSFORMS_APPLIED.name());
				statement.executeUpdate();
				commit();
			} catch (Exception e) {
				failure = e;
			}
		}
		if (failure != null) {
			callback.onFailure(failure);
			return;
		}
		callback.onSuccess(true);
	}

	protected void commit() throws SQLException {
		Connection connection = getConnection();
		if (!connection.getAutoCommit()) {
			connection.commit();
		}
	}

	@Override
	protected synchronized void openStore() throws Exception {
		Connection connection = getConnection();
		ensureTable(connection, "TRANSFORMREQUESTS",
				"create table transformrequests (id integer generated always as identity primary key,"
						+ " transform clob, timestamp bigint, user_id bigint, clientInstance_id bigint,"
						+ " request_id integer, clientInstance_auth integer, transform_request_type varchar(255),"
						+ " transform_event_protocol varchar(255), tag varchar(4000), chunk_uuid varchar(255))");
		ensureTable(connection, "KEYVALUEPAIRS",
				"create table keyvaluepairs (k varchar(1024) primary key, v clob)");
		commit();
		KeyValueStore.registerDelegate(new JdbcKeyValueStore());
	}

	@Override
	protected synchronized void persistRecord(DeltaApplicationRecord record)
			throws Exception {
		Connection connection = getConnection();
		try (PreparedStatement statement = connection.prepareStatement(
				"insert into transformrequests (transform, timestamp, user_id, clientInstance_id, request_id,"
						+ " clientInstance_auth, transform_request_type, transform_event_protocol, tag, chunk_uuid)"
						+ " values (?,?,?,?,?,?,?,?,?,?)",
				Statement.RETURN_GENERATED_KEYS)) {
			Clob clob = connection.createClob();
			clob.setString(1, record.getText());
			statement.setClob(1, clob);
			statement.setLong(2, record.getTimestamp());
			statement.setLong(3, record.getUserId());
			statement.setLong(4, record.getClientInstanceId());
			statement.setInt(5, record.getRequestId());
			statement.setInt(6, record.getClientInstanceAuth());
			statement.setString(7, record.getType().name());
			statement.setString(8, record.getProtocolVersion());
			statement.setString(9, record.getTag());
			statement.setString(10, record.getChunkUuidString());
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				if (keys.next()) {
					record.setId(keys.getInt(1));
				}
			}
		}
		commit();
	}

	@Override
	protected synchronized void updateRecordType(int id,
			DeltaApplicationRecordType type) throws Exception {
		try (PreparedStatement statement = getConnection().prepareStatement(
				"update transformrequests set transform_request_type=? where id=?")) {
			statement.setString(1, type.name());
			statement.setInt(2, id);
			statement.executeUpdate();
		}
		commit();
	}

	private void ensureTable(Connection connection, String name, String ddl)
			throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		try (ResultSet rs = metaData.getTables(null, null, name, null)) {
			if (rs.next()) {
				return;
			}
		}
		try (Statement statement = connection.createStatement()) {
			statement.execute(ddl);
		}
	}

	private DeltaApplicationRecord toRecord(ResultSet rs) throws SQLException {
		Map<String, Object> map = getFieldsAs(rs,
				new Object[] { "id", Integer.class, "transform", String.class,
						"timestamp", Long.class, "user_id", Long.class,
						"clientInstance_id", Long.class, "request_id",
						Integer.class, "clientInstance_auth", Integer.class,
						"transform_request_type",
						DeltaApplicationRecordType.class,
						"transform_event_protocol", String.class, "tag",
						String.class, "chunk_uuid", String.class });
		return new DeltaApplicationRecord((Integer) map.get("id"),
				(String) map.get("transform"), orZero(map.get("timestamp")),
				orZero(map.get("user_id")), orZero(map.get("clientInstance_id")),
				(int) orZero(map.get("request_id")),
				(int) orZero(map.get("clientInstance_auth")),
				(DeltaApplicationRecordType) map.get("transform_request_type"),
				(String) map.get("transform_event_protocol"),
				(String) map.get("tag"), (String) map.get("chunk_uuid"));
	}

	private static long orZero(Object value) {
		return value == null ? 0 : ((Number) value).longValue();
	}

	/**
	 * The KeyValueStore in table keyvaluepairs (callbacks run before the
	 * calls return).
	 */
	class JdbcKeyValueStore extends KeyValueStore {
		@Override
		public void get(String key, AsyncCallback<String> callback) {
			String value = null;
			synchronized (JdbcTransformPersistence.this) {
				try (PreparedStatement statement = getConnection()
						.prepareStatement("select v from keyvaluepairs where k=?")) {
					statement.setString(1, key);
					try (ResultSet rs = statement.executeQuery()) {
						if (rs.next()) {
							value = rs.getString(1);
						}
					}
				} catch (Exception e) {
					callback.onFailure(e);
					return;
				}
			}
			callback.onSuccess(value);
		}

		@Override
		public void put(String key, String value, AsyncCallback<Void> callback) {
			synchronized (JdbcTransformPersistence.this) {
				try {
					Connection connection = getConnection();
					try (PreparedStatement delete = connection
							.prepareStatement("delete from keyvaluepairs where k=?");
							PreparedStatement insert = connection.prepareStatement(
									"insert into keyvaluepairs (k, v) values (?,?)")) {
						delete.setString(1, key);
						delete.executeUpdate();
						insert.setString(1, key);
						insert.setString(2, value);
						insert.executeUpdate();
					}
					commit();
				} catch (Exception e) {
					callback.onFailure(e);
					return;
				}
			}
			callback.onSuccess(null);
		}

		@Override
		public void remove(String key, AsyncCallback<Void> callback) {
			synchronized (JdbcTransformPersistence.this) {
				try (PreparedStatement delete = getConnection()
						.prepareStatement("delete from keyvaluepairs where k=?")) {
					delete.setString(1, key);
					delete.executeUpdate();
					commit();
				} catch (Exception e) {
					callback.onFailure(e);
					return;
				}
			}
			callback.onSuccess(null);
		}
	}
}
