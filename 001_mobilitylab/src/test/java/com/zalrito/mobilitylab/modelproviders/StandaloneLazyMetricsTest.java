package com.zalrito.mobilitylab.modelproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecordType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.gwt.client.util.AsyncCallbackStd;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.servlets.PageSession;

import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

/**
 * In a workspace without an exchange server, metrics live in their own table of the workspace's
 * Derby database (metrics-table.sql, made by the start-up upgrade): the commit listener writes
 * their transforms there instead of the transform log, and a trial's metrics are read back from it.
 */
public class StandaloneLazyMetricsTest {
	@Test
	public void metricsTableRoundTrip() throws Exception {
		PageSession.start();
		StandaloneLazyMetrics metrics = StandaloneLazyMetrics.get();
		assertTrue(metrics.isLazyMetricsUpgradeCompleted());
		assertFalse(metrics.metricTableNeedsUpdate());
		Trial trial = TransformManager.get().createDomainObject(Trial.class);
		// as the analysis adds a metric (AnalysisUtil.addMetric)
		Metric metric = TransformManager.get().createDomainObject(Metric.class);
		metric.setTrial(trial);
		metric.setMetricClass("Gait");
		metric.setMetricGroup("Lower Limb");
		metric.setMetricName("Stride Length");
		metric.setMean(1.25);
		metric.setStd(0.5);
		metric.setSerializedValues("[1.0,1.5]");
		Set<Metric> stored = metrics.getMetrics(trial);
		assertEquals(1, stored.size());
		Metric read = stored.iterator().next();
		assertTrue(read != metric);
		assertEquals(metric.getLocalId(), read.getLocalId());
		assertEquals("Gait", read.getMetricClass());
		assertEquals("Lower Limb", read.getMetricGroup());
		assertEquals("Stride Length", read.getMetricName());
		assertEquals(1.25, read.getMean(), 0);
		assertEquals(0.5, read.getStd(), 0);
		assertEquals("[1.0,1.5]", read.getSerializedValues());
		// none of the metric's transforms went to the transform log
		LocalTransformPersistence.get().getTransforms(DeltaApplicationRecordType.LOCAL_TRANSFORMS_APPLIED,
				new AsyncCallbackStd<Iterator<DeltaApplicationRecord>>() {
					@Override
					public void onSuccess(Iterator<DeltaApplicationRecord> records) {
						records.forEachRemaining(record -> assertFalse(DomainTransformRequest
								.fromString(record.getText(), record.getChunkUuidString()).getEvents().stream()
								.anyMatch(event -> event.getObjectClass() == Metric.class)));
					}
				});
		TransformManager.get().deleteObject(metric);
		assertTrue(metrics.getMetrics(trial).isEmpty());
		TransformManager.get().deleteObject(trial);
	}
}
