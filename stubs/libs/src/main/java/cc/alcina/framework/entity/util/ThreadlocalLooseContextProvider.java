// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.util;

import cc.alcina.framework.common.client.util.LooseContext;

/**
 * The LooseContext of a multi-threaded JVM: each thread has its own stack
 * of contexts.
 */
public class ThreadlocalLooseContextProvider extends LooseContext {
	private static final ThreadlocalLooseContextProvider instance = new ThreadlocalLooseContextProvider();

	/**
	 * The provider to register (one per process).
	 */
	public static ThreadlocalLooseContextProvider ttmInstance() {
		return instance;
	}
}
