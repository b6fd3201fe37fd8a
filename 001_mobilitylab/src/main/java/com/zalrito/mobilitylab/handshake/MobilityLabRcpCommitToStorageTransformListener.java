/*
 * Commit listener that caps each request at 2000 transforms and, when the app is not associated
 * with Mobility Exchange, diverts metric transforms to StandaloneLazyMetrics before the queue is
 * sent.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.modelproviders.StandaloneLazyMetrics;

import java.util.List;

public class MobilityLabRcpCommitToStorageTransformListener extends CommitToStorageTransformListener {

	@Override
	public void clearPriorRequestsWithoutResponse() {
		super.clearPriorRequestsWithoutResponse();
	}

	/**
	 * With the lazy metrics upgrade incomplete, the queue is left as is, metric transforms
	 * included. Otherwise, a queue of 5 with 2 Metric-related transforms has those persisted
	 * locally and sends 3.
	 */
	protected void customProcessTransformQueue(List<DomainTransformEvent> transformQueue) {
		if (!Activator.isAssociatedWithMobilityExchange()) {
			if (!StandaloneLazyMetrics.get().isLazyMetricsUpgradeCompleted()) {
				return;
			}
			// metric transforms are persisted locally and removed from the queue
			StandaloneLazyMetrics.get().persistMetricTransforms(transformQueue);
			transformQueue
					.removeIf(t -> t.getObjectClass() == Metric.class || t.getValueClass() == Metric.class);
		}
	}

	/**
	 * Upper bound on transforms sent in one commit request.
	 */
	protected int getMaxTransformsPerRequest() {
		return 2000;
	}
}
