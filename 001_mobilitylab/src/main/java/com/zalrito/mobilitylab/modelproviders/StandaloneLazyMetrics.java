/*
 * Moves metric data out of the stored transform log into its own embedded-database table and
 * serves it back one trial at a time. On startup, maybeUpgrade backs up the database, creates the
 * metrics table at the current schema version and copies into it every metric reachable through
 * studies, subjects, sessions and trials. It then strips metric events from the stored transform
 * requests and sets a key-value flag marking the upgrade done. Afterwards, persistMetricTransforms
 * writes changed metrics and removes deleted ones, while getMetrics rebuilds the metrics of one
 * trial. All work shares one connection with autocommit off and one updatable statement, so every
 * write path commits explicitly.
 */
package com.zalrito.mobilitylab.modelproviders;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecordType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.Topic;
import cc.alcina.framework.entity.Io;
import cc.alcina.framework.entity.MetricLogging;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsort;
import cc.alcina.framework.gwt.client.rpc.VoidCallback;
import cc.alcina.framework.gwt.client.util.AsyncCallbackStd;
import cc.alcina.framework.gwt.persistence.client.KeyValueStore;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;
import cc.alcina.framework.jvmclient.persistence.EmbeddedDerbyTransformPersistence;
import cc.alcina.framework.jvmclient.persistence.JdbcTransformPersistence;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.util.DatabaseUtil;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

/**
 * Registered as a singleton, so every caller of get() shares the one connection, statement and
 * upgrade state held here.
 */
@Registration.Singleton
public class StandaloneLazyMetrics {
	/**
	 * Key whose stored value "true" tells maybeUpgrade that the whole upgrade already ran.
	 */
	public static final String TRANSFORMS_DB_LAZY_METRICS = "TRANSFORMS_DB_LAZY_METRICS";

	/**
	 * Key holding the schema version of the metrics table, compared against the current version by
	 * maybeCreateMetricsTable and metricTableNeedsUpdate.
	 */
	public static final String TRANSFORMS_DB_LAZY_METRICS_TABLE_VERSION = "TRANSFORMS_DB_LAZY_METRICS_TABLE_VERSION";

	/**
	 * A stored value different from this one causes a drop and recreate; for example, a stored "3"
	 * differs from "4", so the table is rebuilt.
	 */
	public static final String TRANSFORMS_DB_LAZY_METRICS_TABLE_VERSION_CURRENT = "4";

	/**
	 * Signalled by createTable only after all three creation scripts have run.
	 */
	public static final Topic<Void> TOPIC_UPGRADE_SUCCESS = Topic.create();

	/**
	 * Receives the exception when table creation fails, since createTable does not rethrow it.
	 */
	public static final Topic<Exception> TOPIC_UPGRADE_FAILURE = Topic.create();

	/**
	 * Ten alternating column-name and Java-type pairs, handed to getFieldsAs so that each
	 * transformrequests row is read into a map keyed by column name.
	 */
	static Object[] transformParams = new Object[] { "id", Integer.class,
			"transform", String.class, "timestamp", Long.class, "user_id",
			Long.class, "clientInstance_id", Long.class, "request_id",
			Integer.class, "clientInstance_auth", Integer.class,
			"transform_request_type", DeltaApplicationRecordType.class,
			"transform_event_protocol", String.class, "tag", String.class };

	public static StandaloneLazyMetrics get() {
		return Registry.impl(StandaloneLazyMetrics.class);
	}

	CountDownLatch latch = new CountDownLatch(1);

	/**
	 * Raw flag string filled by checkUpgradedCallback; only a value that parseBoolean accepts as
	 * true counts as upgraded.
	 */
	String lazyMetricsValue;

	/**
	 * Set true only by maybeUpgrade; clearAllMetrics refuses to run while it is false.
	 */
	private boolean lazyMetricsUpgradeCompleted;

	/**
	 * The callback writes into a field that maybeUpgrade reads straight after the get call, so the
	 * check sees the stored value only if the store has invoked the callback by then.
	 */
	private AsyncCallback<String> checkUpgradedCallback = new AsyncCallbackStd<String>() {
		@Override
		public void onSuccess(String result) {
			lazyMetricsValue = result;
		}
	};

	private EmbeddedDerbyTransformPersistence persistence;

	/**
	 * Forward-only and updatable, so result sets from it can insert and update rows in place;
	 * running a new query on it closes its previous result set.
	 */
	private Statement statement;

	private String metricsTableVersion;

	private AsyncCallback<String> lazyMetricsTableVersionCallback = new AsyncCallbackStd<String>() {
		@Override
		public void onSuccess(String result) {
			metricsTableVersion = result;
		}
	};

	private Connection connection;

	/**
	 * While non-null, persistMetric inserts through this cursor without committing, instead of
	 * looking up the row.
	 */
	private ResultSet startupRs;

	/**
	 * While true, persistMetric and deleteMetric return at once without touching the table.
	 */
	private boolean persistenceDisabled;

	public StandaloneLazyMetrics() {
		persistence = (EmbeddedDerbyTransformPersistence) LocalTransformPersistence
				.get();
		try {
			connection = persistence.getConnection();
			// With autocommit off, nothing written is visible or durable until one of the explicit
			// commit calls.
			connection.setAutoCommit(false);
			statement = connection.createStatement(
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			try {
				ResultSet rs = statement
						.executeQuery("select MAX(LOCAL_ID) from metrics");
				rs.next();
				long maxId = rs.getLong(1);
				// advance the local id counter past the highest stored metric id
				while (TransformManager.get().nextLocalIdCounter() < maxId) {
				}
			} catch (SQLSyntaxErrorException e) {
				// ok, table not created
			}
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public void clearAllMetrics() throws Exception {
		if (isLazyMetricsUpgradeCompleted()) {
			try {
				// Deleting metrics through TransformManager may reach deleteMetric; the flag turns
				// those calls into no-ops, and the bulk delete below removes the rows in one step.
				persistenceDisabled = true;
				List<Trial> trials = RCPModelProvider.cast().getAllTrials();
				for (Trial trial : trials) {
					trial.provideMetrics().forEach(
							TransformManager.get()::delete);
				}
				statement.execute("delete  from metrics");
				connection.commit();
				System.out.println("metrics cleared");
			} finally {
				persistenceDisabled = false;
			}
		} else {
			throw new Exception("Not upgraded to lazy metrics");
		}
	}

	protected void createTable() throws SQLException {
		try {
			// The table script runs before the two index scripts, since the indexes need the table
			// to exist.
			statement.execute(
					Io.read().resource("metrics-table.sql").asString());
			statement.execute(
					Io.read().resource("metrics-index-01.sql").asString());
			statement.execute(
					Io.read().resource("metrics-index-02.sql").asString());
			// Storing the version after success lets the next startup skip creation; on failure no
			// version is stored.
			TOPIC_UPGRADE_SUCCESS.signal();
			KeyValueStore.get().put(TRANSFORMS_DB_LAZY_METRICS_TABLE_VERSION,
					TRANSFORMS_DB_LAZY_METRICS_TABLE_VERSION_CURRENT,
					(AsyncCallback) new VoidCallback());
		} catch (Exception e) {
			// The error is reported and published but swallowed, so maybeUpgrade continues into
			// extractMetrics afterwards.
			HandshakeConsort.topicStartupProgress
					.publish("Upgrading database - error occurred");
			e.printStackTrace();
			TOPIC_UPGRADE_FAILURE.publish(e);
		}
	}

	private synchronized void deleteMetric(Metric metric) throws Exception {
		if (persistenceDisabled) {
			return;
		}
		// The numeric local id is concatenated directly; the delete is committed at once because
		// autocommit is off.
		statement.execute(
				"delete from metrics where local_id=" + metric.getLocalId());
		connection.commit();
	}

	protected void dropTable() throws SQLException {
		statement.execute(
				Io.read().resource("metrics-table-drop.sql").asString());
		// Clearing the version makes the following null check in maybeCreateMetricsTable create
		// the table again.
		metricsTableVersion = null;
	}

	private void extractMetrics() throws Exception {
		HandshakeConsort.topicStartupProgress
				.publish("Upgrading database - extracting metrics");
		ModelProvider provider = ModelProvider.getInstance();
		// Empties the table first, so it ends up holding only the rows this pass inserts.
		statement.execute("delete from metrics");
		int count = 0;
		int total = 0;
		// The query selects only rows with local_id -1; the cursor serves just as an insert target
		// for persistMetric, reached through moveToInsertRow.
		startupRs = statement
				.executeQuery("SELECT * FROM metrics WHERE local_id=-1");
		startupRs.next();
		// The first pass only counts metrics, giving the total for the progress messages.
		for (Study study : provider.getStudies()) {
			for (StudySubject studySubject : study.getStudySubjects()) {
				for (Session session : studySubject.getSessions()) {
					for (Trial trial : session.getTrials()) {
						for (Metric metric : trial.provideMetrics()) {
							total++;
						}
					}
				}
			}
		}
		for (Study study : provider.getStudies()) {
			for (StudySubject studySubject : study.getStudySubjects()) {
				for (Session session : studySubject.getSessions()) {
					for (Trial trial : session.getTrials()) {
						for (Metric metric : trial.provideMetrics()) {
							persistMetric(metric);
							count++;
							HandshakeConsort.topicStartupProgress.publish(String
									.format("Upgrading database - extracting metrics (%s/%s)",
											count, total));
							// Commits in batches; with 2500 metrics, commits happen at 1000 and
							// 2000, and the final commit below stores the last 500.
							if (count % 1000 == 0) {
								connection.commit();
							}
						}
					}
				}
			}
		}
		connection.commit();
		// Resetting the cursor returns persistMetric to its per-row lookup-and-commit mode.
		startupRs = null;
	}

	/**
	 * Synchronized alongside persistMetric and deleteMetric because all three run queries on the
	 * one shared statement.
	 */
	public synchronized Set<Metric> getMetrics(Trial trial) {
		try {
			String key = "get trial metrics - " + trial.getLocalId();
			MetricLogging.get().start(key);
			Set<Metric> results = new LinkedHashSet<>();
			ResultSet rs = statement.executeQuery(
					"select * from metrics where trial_local_id="
							+ trial.getLocalId());
			// Each row becomes a new Metric attached to the given trial and registered with the
			// domain; the LinkedHashSet keeps row order.
			while (rs.next()) {
				Metric metric = new Metric();
				results.add(metric);
				metric.adoptTrial(trial);
				metric.setLocalId(rs.getLong("local_id"));
				metric.setMetricClass(rs.getString("metricClass"));
				metric.setMetricGroup(rs.getString("metricGroup"));
				metric.setMetricName(rs.getString("metricName"));
				// persistMetric stores mean and std as text via String.valueOf, so parseDouble
				// restores the value, including "NaN".
				metric.setMean(Double.parseDouble(rs.getString("mean")));
				metric.setStd(Double.parseDouble(rs.getString("std")));
				metric.setSerializedValues(rs.getString("serializedValues"));
				metric.setSerializedTimings(rs.getString("serializedTimings"));
				metric.domain().register();
			}
			MetricLogging.get().end(key);
			return results;
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public boolean isLazyMetricsUpgradeCompleted() {
		return this.lazyMetricsUpgradeCompleted;
	}

	private boolean isMetric(DomainTransformEvent dte) {
		// A transform counts as metric-related when either its object class or its value class is
		// Metric.
		if (dte.getObjectClass() == Metric.class
				|| dte.getValueClass() == Metric.class) {
			return true;
		}
		return false;
	}

	private void maybeCreateMetricsTable() throws Exception {
		// Loads the stored version into metricsTableVersion through the callback.
		KeyValueStore.get().get(TRANSFORMS_DB_LAZY_METRICS_TABLE_VERSION,
				lazyMetricsTableVersionCallback);
		// Stored "3": the table is dropped, which nulls the version, so the next check creates it
		// at "4". Stored "4": nothing happens.
		if (metricsTableVersion != null && !metricsTableVersion
				.equals(TRANSFORMS_DB_LAZY_METRICS_TABLE_VERSION_CURRENT)) {
			HandshakeConsort.topicStartupProgress
					.publish("Upgrading database - recreating metrics table");
			dropTable();
		}
		// Also reached when no version was ever stored, meaning a first-time create.
		if (metricsTableVersion == null) {
			HandshakeConsort.topicStartupProgress
					.publish("Upgrading database - creating metrics table");
			createTable();
		}
	}

	public void maybeUpgrade() {
		try {
			KeyValueStore.get().get(TRANSFORMS_DB_LAZY_METRICS,
					checkUpgradedCallback);
			// parseBoolean returns false for null, so a missing key runs the full upgrade.
			if (Boolean.parseBoolean(lazyMetricsValue)) {
				lazyMetricsUpgradeCompleted = true;
				return;
			}
			HandshakeConsort.topicStartupProgress
					.publish("Upgrading database - backing up");
			// Boolean.getBoolean reads a JVM system property; the backup is skipped only when that
			// property is "true".
			if (!Boolean.getBoolean(
					"com.zalrito.mobilitylab.handshake.MobilityLabRcpHandshake.resetDb")) {
				// The backup name is the local time formatted as yyyyMMdd-HHmmss followed by
				// ".metricUpdate".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss",
						Locale.US);
				DatabaseUtil.backupDatabase(sdf.format(new Date())
						+ ".metricUpdate");
			}
			// The table must exist before extraction, and pruning comes last so that metric events
			// leave the transform log only after their data sits in the table.
			maybeCreateMetricsTable();
			extractMetrics();
			pruneTransforms();
			// Writing the flag only after every step succeeds means a failure leaves it unset.
			KeyValueStore.get().put(TRANSFORMS_DB_LAZY_METRICS, "true",
					(AsyncCallback) new VoidCallback());
			lazyMetricsUpgradeCompleted = true;
			System.out.println("completed transforming db to lazy metrics");
		} catch (Exception e) {
			// The completed flag stays false and the key stays unwritten, so the next call repeats
			// the whole upgrade.
			HandshakeConsort.topicStartupProgress
					.publish("Upgrading database - error occurred");
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when no version is stored; only a stored version that differs from the current
	 * one counts.
	 */
	public boolean metricTableNeedsUpdate() {
		KeyValueStore.get().get(TRANSFORMS_DB_LAZY_METRICS_TABLE_VERSION,
				lazyMetricsTableVersionCallback);
		if (metricsTableVersion != null && !metricsTableVersion
				.equals(TRANSFORMS_DB_LAZY_METRICS_TABLE_VERSION_CURRENT)) {
			return true;
		}
		return false;
	}

	private synchronized void persistMetric(Metric metric) throws Exception {
		if (persistenceDisabled) {
			return;
		}
		ResultSet rs = null;
		boolean exists = false;
		/*
		 * during the startup extraction, rows are inserted through the shared
		 * startup result set
		 */
		if (startupRs != null) {
			// Startup mode always inserts, since extractMetrics emptied the table beforehand.
			rs = startupRs;
			exists = false;
		} else {
			rs = statement.executeQuery(
					"SELECT * FROM metrics WHERE local_id=" + metric.getLocalId());
			exists = rs.next();
		}
		// The insert path sets local_id; the update path leaves the existing key alone.
		if (!exists) {
			rs.moveToInsertRow();
			rs.updateLong("local_id", metric.getLocalId());
		}
		// A metric without a trial is stored with trial id 0.
		rs.updateLong("trial_local_id",
				metric.getTrial() == null ? 0 : metric.getTrial().getLocalId());
		rs.updateString("metricClass", metric.getMetricClass());
		rs.updateString("metricGroup", metric.getMetricGroup());
		rs.updateString("metricName", metric.getMetricName());
		rs.updateString("mean", String.valueOf(metric.getMean()));
		rs.updateString("std", String.valueOf(metric.getStd()));
		rs.updateTimestamp("lastModificationDate",
				new Timestamp(System.currentTimeMillis()));
		// Null text is stored as SQL NULL; otherwise the text goes into a CLOB created on the
		// shared connection.
		if (metric.getSerializedValues() == null) {
			rs.updateString("serializedValues", null);
		} else {
			Clob clob = connection.createClob();
			clob.setString(1, metric.getSerializedValues());
			rs.updateClob("serializedValues", clob);
		}
		if (metric.getSerializedTimings() == null) {
			rs.updateString("serializedTimings", null);
		} else {
			Clob clob = connection.createClob();
			clob.setString(1, metric.getSerializedTimings());
			rs.updateClob("serializedTimings", clob);
		}
		if (!exists) {
			rs.insertRow();
		} else {
			rs.updateRow();
		}
		// In startup mode the cursor stays open for the next insert, and extractMetrics does the
		// committing.
		if (startupRs == null) {
			connection.commit();
			rs.close();
		}
	}

	public void
			persistMetricTransforms(List<DomainTransformEvent> transformQueue) {
		try {
			// Collects the sources of Metric DELETE_OBJECT events; the set holds each metric once,
			// however many delete events name it.
			Set<Metric> deletes = transformQueue.stream().filter(
					t -> t.getObjectClass() == Metric.class
							&& t.getTransformType() == TransformType.DELETE_OBJECT)
					.map(t -> (Metric) t.getSource())
					.collect(Collectors.toSet());
			int count = 0;
			for (Metric metric : deletes) {
				// The check runs before the increment, so it prints "delete - 1", "delete - 101"
				// and so on.
				if (count++ % 100 == 0) {
					System.out.println("delete - " + count);
				}
				deleteMetric(metric);
			}
			// Collects every Metric event source, deletes included, once each; three events on one
			// metric lead to a single write.
			Set<Metric> persists = transformQueue.stream()
					.filter(t -> t.getObjectClass() == Metric.class)
					.map(t -> (Metric) t.getSource())
					.collect(Collectors.toSet());
			// Drops a null source, in case any event carried one.
			persists.remove(null);
			// A metric that was deleted in this queue is never written back, even if earlier
			// events changed it.
			persists.removeAll(deletes);
			Ax.out("Will persist %s metrics - %s", persists.size(),
					persists.stream().map(Metric::getLocalId)
							.collect(Collectors.toList()));
			for (Metric metric : persists) {
				persistMetric(metric);
			}
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	private void pruneTransforms() throws Exception {
		HandshakeConsort.topicStartupProgress
				.publish("Upgrading database - cleaning up");
		// Iterates over every transform request on the shared statement, held in startupRs.
		startupRs = statement.executeQuery("SELECT * FROM transformrequests ");
		// A second statement is needed because running the count query or the deletes on the
		// shared statement would close startupRs mid-iteration.
		try (Statement execStmt = connection.createStatement();
				PreparedStatement updateStatemt = connection.prepareStatement(
						"update transformrequests set transform=? where id=?")) {
			int rsCount = 0;
			int modCount = 0;
			ResultSet rs = execStmt
					.executeQuery("select count(id) from transformrequests");
			rs.next();
			// Row count before pruning, used as the progress total.
			long preCount = rs.getLong(1);
			while (startupRs.next()) {
				rsCount++;
				HandshakeConsort.topicStartupProgress.publish(String.format(
						"Upgrading database - cleaning up (%s/%s)", rsCount,
						preCount));
				Map<String, Object> map = JdbcTransformPersistence
						.getFieldsAs(startupRs, transformParams);
				// Rebuilds the stored record from the mapped columns so that its text can be
				// parsed back into a request.
				DeltaApplicationRecord wr = new DeltaApplicationRecord(
						(Integer) map.get("id"), (String) map.get("transform"),
						(Long) map.get("timestamp"), (Long) map.get("user_id"),
						(Long) map.get("clientInstance_id"),
						(Integer) map.get("request_id"),
						(Integer) map.get("clientInstance_auth"),
						(DeltaApplicationRecordType) map
								.get("transform_request_type"),
						(String) map.get("transform_event_protocol"),
						(String) map.get("tag"), (String) map.get("chunk_uuid"));
				DomainTransformRequest dtr = DomainTransformRequest
						.fromString(wr.getText(), wr.getChunkUuidString());
				dtr.setProtocolVersion(wr.getProtocolVersion());
				int preSize = dtr.getEvents().size();
				// Removes every event for which isMetric holds.
				dtr.getEvents().removeIf(dte -> isMetric(dte));
				int postSize = dtr.getEvents().size();
				// No events left: the row is deleted. Some removed: the row is rewritten, so five
				// events with two metric ones become three. None removed: the row stays untouched.
				if (postSize == 0) {
					execStmt.execute(
							"delete from transformrequests where id=" + wr.getId());
					System.out.println("deleted dtr " + wr.getId());
				} else if (postSize != preSize) {
					modCount++;
					Clob clob = connection.createClob();
					clob.setString(1, dtr.toString());
					updateStatemt.setClob(1, clob);
					updateStatemt.setLong(2, wr.getId());
					updateStatemt.execute();
					System.out.println("updated dtr " + wr.getId());
				}
			}
			rs = execStmt.executeQuery("select count(id) from transformrequests");
			rs.next();
			// Row count after deletions, printed next to the rows read and the rows modified.
			long postCount = rs.getLong(1);
			System.out.format(
					"Transform prune - %s records before prune; %s modified, %s post-prune\n",
					rsCount, modCount, postCount);
			// All prune deletes and updates are committed together here.
			connection.commit();
			startupRs = null;
		}
	}

	/**
	 * createTable reports failures through topics instead of throwing, so a failed create leaves
	 * the table dropped and the version unset.
	 */
	public void recreateTable() throws SQLException {
		dropTable();
		createTable();
	}
}
