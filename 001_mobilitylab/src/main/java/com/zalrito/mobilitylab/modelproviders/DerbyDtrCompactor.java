/*
 * Shrinks the local transformrequests table by folding every stored request's events into the
 * newest row, but only when the table holds more than 100 rows. maybeCompact sets the connection
 * and statement fields, counts the rows and calls compact, which needs those fields set first.
 * compact parses rows in id order, collects all events, deletes every row but the last and
 * rewrites that row's transform text, then commits. Progress messages go to the handshake startup
 * topic.
 */
package com.zalrito.mobilitylab.modelproviders;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecordType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsort;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;
import cc.alcina.framework.jvmclient.persistence.EmbeddedDerbyTransformPersistence;
import cc.alcina.framework.jvmclient.persistence.JdbcTransformPersistence;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DerbyDtrCompactor {
	private EmbeddedDerbyTransformPersistence persistence;

	private Connection connection;

	private Statement statement;

	// merges the events of all stored requests into the last request, then
	// deletes every other request
	private void compact(long preCount) throws Exception {
		HandshakeConsort.topicStartupProgress
		.publish("Compacting transforms");
		// Counter used only for progress. Because of the post-increment, 150 rows report (0/150)
		// through (149/150).
		int count = 0;
		ResultSet rs = statement.executeQuery("SELECT * FROM transformrequests order by id");
		List<DomainTransformEvent> allEvents = new ArrayList<>();
		long lastId = 0;
		// Stays null only if no row is read. compact is called only after more than 100 rows were
		// counted, so the loop normally sets it.
		DomainTransformRequest lastRequest = null;
		while (rs.next()) {
			HandshakeConsort.topicStartupProgress
					.publish(String.format("Compacting transforms - (%s/%s)",
							count++, preCount));
			Map<String, Object> map = JdbcTransformPersistence.getFieldsAs(rs,
					StandaloneLazyMetrics.transformParams);
			DeltaApplicationRecord wr = new DeltaApplicationRecord(
					(Integer) map.get("id"),
					(String) map.get("transform"),
					(Long) map.get("timestamp"),
					(Long) map.get("user_id"),
					(Long) map.get("clientInstance_id"),
					(Integer) map.get("request_id"),
					(Integer) map.get("clientInstance_auth"),
					(DeltaApplicationRecordType) map
							.get("transform_request_type"),
					(String) map.get("transform_event_protocol"),
					(String) map.get("tag"),
					(String) map.get("chunk_uuid"));
			lastRequest = DomainTransformRequest.fromString(wr.getText(), wr.getChunkUuidString());
			lastRequest.setProtocolVersion(wr.getProtocolVersion());
			lastId = wr.getId();
			// Events are appended in row id order, so the merged list keeps the order in which
			// requests were stored.
			allEvents.addAll(lastRequest.getEvents());
		}
		// The last parsed request, with its protocol version already set, now carries every event.
		lastRequest.setEvents(allEvents);
		HandshakeConsort.topicStartupProgress
		.publish("Compacting transforms -- writing");
		// With auto-commit off, this delete and the update below stay uncommitted until the
		// commit, so they take effect together.
		statement.execute("delete from transformrequests where id != "
				+ lastId);
		rs.close();
		PreparedStatement updateStatemt = connection
				.prepareStatement("update transformrequests set transform=? where id=?");
		try {
			Clob clob = connection.createClob();
			clob.setString(1, lastRequest.toString());
			updateStatemt.setClob(1, clob);
			updateStatemt.setLong(2, lastId);
			updateStatemt.execute();
			connection.commit();
		} finally {
			updateStatemt.close();
		}
	}

	public void maybeCompact() {
		persistence = (EmbeddedDerbyTransformPersistence) LocalTransformPersistence.get();
		try {
			connection = persistence.getConnection();
			// Turned off so that compact can delete and rewrite rows inside one transaction, which
			// its commit ends.
			connection.setAutoCommit(false);
			statement = connection.createStatement(
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			ResultSet rs = statement
					.executeQuery("select count(id) from transformrequests");
			rs.next();
			long preCount = rs.getLong(1);
			rs.close();
			// Example: 100 rows leaves the table untouched, while 101 rows triggers compaction
			// down to one row.
			if (preCount > 100) {
				compact(preCount);
			}
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
					// a failed close must not hide the outcome of the run
				}
			}
		}
	}
}
