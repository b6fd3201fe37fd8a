// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times named stretches of work per thread: start(key) ... end(key) logs the elapsed time.
 */
public class MetricLogging {
	private static final MetricLogging instance = new MetricLogging();

	public static MetricLogging get() {
		return instance;
	}

	private final ThreadLocal<Map<String, Long>> starts = ThreadLocal
			.withInitial(HashMap::new);

	private final Logger logger = LoggerFactory.getLogger(MetricLogging.class);

	public void start(String key) {
		starts.get().put(key, System.nanoTime());
	}

	/**
	 * Logs and returns the milliseconds since start(key) on this thread (-1 if there was no start).
	 */
	public long end(String key) {
		Long start = starts.get().remove(key);
		if (start == null) {
			return -1;
		}
		long millis = (System.nanoTime() - start) / 1000000;
		logger.info("Metric: {} - {} ms", key, millis);
		return millis;
	}
}
