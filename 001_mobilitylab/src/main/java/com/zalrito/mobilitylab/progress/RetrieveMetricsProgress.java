/*
 * Loads metrics for a list of trials from the Mobility Exchange server in slices and attaches each
 * metric set to its trial, advancing the monitor per slice. If a slice fails with a message
 * mentioning InvocationException, later slices are skipped, and the caller gets true as the return
 * object; otherwise it gets false.
 */
package com.zalrito.mobilitylab.progress;

import cc.alcina.framework.common.client.collections.SliceProcessor;
import cc.alcina.framework.common.client.logic.domain.EntityHelper;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MetricsLoader;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class RetrieveMetricsProgress implements IRunnableWithProgress {
	IProgressMonitor monitor;
	ReturnStatus returnStatus;
	List<Trial> trials;

	/**
	 * Reset at the start of each run; once set, later slices return without loading anything.
	 */
	private boolean someMetricsInaccessibleDueToOffline;

	public RetrieveMetricsProgress(final ReturnStatus returnStatus, final List<Trial> trials) {
		this.returnStatus = returnStatus;
		this.trials = trials;
	}

	@Override
	public synchronized void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		if (trials.isEmpty()) {
			return;
		}
		try {
			monitor.beginTask("Retrieving Metrics from the Mobility Exchange Server", trials.size());
			someMetricsInaccessibleDueToOffline = false;
			new SliceProcessor().process(trials, 500, new SliceProcessor.SliceSubProcessor<Trial>() {
				@Override
				public void process(List<Trial> sublist, int startIndex) {
					if (someMetricsInaccessibleDueToOffline) {
						return;
					}
					if (monitor.isCanceled()) {
						// A cancelled slice returns normally, so run still goes on to call done
						// and set the return object.
						returnStatus.setCancelled();
						return;
					}
					Trial trial = sublist.get(0);
					monitor.subTask(trial.getTestDisplayName() + " trial from " + trial.provideDateString());
					MetricsLoader metricsLoader = Registry.impl(MetricsLoader.class);
					// Built from the whole trial list, not just this slice, so a trial id from any
					// slice can be looked up.
					Map<Long, Trial> idMap = EntityHelper.toIdMap(trials);
					try {
						Map<Long, Set<Metric>> metrics = metricsLoader.loadMetrics(sublist);
						metrics.entrySet().forEach(e -> {
							idMap.get(e.getKey()).putMetrics(e.getValue());
						});
					} catch (Exception ex) {
						// Other exceptions are swallowed: the slice gets no metrics but still
						// counts as worked, and later slices continue.
						if (ex.getMessage() != null && ex.getMessage().contains("InvocationException")) {
							someMetricsInaccessibleDueToOffline = true;
						}
					}
					monitor.worked(sublist.size());
				}
			});
			monitor.done();
			returnStatus.setReturnObject(someMetricsInaccessibleDueToOffline);
		} catch (Exception e) {
			returnStatus.setFailure(e.getLocalizedMessage(), e);
		}
	}
}
