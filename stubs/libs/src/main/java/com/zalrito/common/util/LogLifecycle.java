// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.util;

/**
 * A log writer that the application log can stop and start again (e.g.
 * when the log folder changes, so that it opens its file in the new folder).
 */
public interface LogLifecycle {
	void start();

	void stop();
}
