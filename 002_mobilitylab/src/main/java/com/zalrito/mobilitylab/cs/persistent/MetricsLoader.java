/*
 * Loads metrics for many trials at once, keyed by trial id; the single-trial form wraps the trial
 * and picks its entry.
 */
package com.zalrito.mobilitylab.cs.persistent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Interface for loading metrics
 */
public interface MetricsLoader {

	Map<Long, Set<Metric>> loadMetrics(Collection<Trial> trials) throws Exception;

	default Set<Metric> loadMetrics(Trial trial) throws Exception {
		return loadMetrics(Arrays.asList(trial)).get(trial.getId());
	}
}
