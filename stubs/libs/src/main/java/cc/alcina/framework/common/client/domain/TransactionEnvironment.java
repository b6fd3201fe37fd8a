// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

import java.util.concurrent.Callable;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

/**
 * The transaction context domain code runs in. This (client) environment has
 * the domain always at hand: withDomain runs the code directly, and commit()
 * passes the changes recorded so far on to storage
 * (TransformManager.commitToStorage). Another environment can be registered.
 */
public class TransactionEnvironment {
	private static volatile TransactionEnvironment instance = new TransactionEnvironment();

	public static TransactionEnvironment get() {
		return instance;
	}

	public static void register(TransactionEnvironment environment) {
		instance = environment;
	}

	/**
	 * Runs the code with the domain available and returns its result.
	 */
	public static <T> T withDomain(Callable<T> callable) {
		return get().callWithDomain(callable);
	}

	public <T> T callWithDomain(Callable<T> callable) {
		try {
			return callable.call();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public void commit() {
		TransformManager.get().commitToStorage();
	}
}
