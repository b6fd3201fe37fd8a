/*
 * Checks a metrics upgrade against a sample project database. initialise sets a database-reset
 * system property and subscribes to the upgrade success and failure topics. Each listener records
 * the outcome and ends the run. It then replaces the workspace database directory with a copy of
 * the sample one. run0 is empty, so the run ends through a topic listener or the base timeout.
 */
package com.zalrito.mobilitylab.test.impl;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.util.TopicListener;
import cc.alcina.framework.entity.MetricLogging;
import cc.alcina.framework.entity.SEUtilities;

import com.zalrito.mobilitylab.modelproviders.StandaloneLazyMetrics;
import com.zalrito.mobilitylab.test.RcpTest;

import java.io.File;

public class TestStandaloneLazyMetricsUpgrade extends RcpTest {
	@SuppressWarnings("unchecked")
	@Override
	protected void initialise() throws Exception {
		System.setProperty(
				"com.zalrito.mobilitylab.handshake.MobilityLabRcpHandshake.resetDb",
				"true");
		// Listeners are added before the database is swapped and before run0 starts.
		StandaloneLazyMetrics.TOPIC_UPGRADE_SUCCESS.add((Runnable) () -> {
			result.addMessage("upgrade successful");
			logResultAndExit();
		});
		StandaloneLazyMetrics.TOPIC_UPGRADE_FAILURE
				.add((TopicListener) exception -> {
					result.addMessage("upgrade failed");
					// The cast assumes the failure topic delivers an Exception.
					result.putException((Exception) exception);
					logResultAndExit();
				});
		// reset to the large-test sample project database
		MetricLogging.get().start("reset db");
		try {
			// The existing database directory is deleted before the sample copy is put in its
			// place.
			SEUtilities.deleteDirectory(new File(
					"/tmp/apdm/ws1/MobilityLabProject/.database"));
			SEUtilities
					.copyFile(new File(
							"/var/local/git/mobility_lab_testing/deployment/local/test-resources/large-test/MobilityLabProject/.database"),
							new File(
									"/tmp/apdm/ws1/MobilityLabProject/.database"));
		} catch (Exception e) {
			// Wrapped and rethrown, so it leaves initialise; start records exceptions from
			// initialise and ends the run.
			throw new WrappedRuntimeException(e);
		}
		MetricLogging.get().end("reset db");
	}

	@Override
	protected void run0() throws Exception {
	}
}
