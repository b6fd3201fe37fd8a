// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.util.function.Function;

/**
 * A function rendering a value as a string.
 */
public interface ToStringFunction<T> extends Function<T, String> {
	/**
	 * A class as its name (null for null).
	 */
	public static class ClassName implements ToStringFunction<Class> {
		@Override
		public String apply(Class t) {
			return t == null ? null : t.getName();
		}
	}
}
