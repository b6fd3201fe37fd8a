// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A stack of key/value contexts, one stack per thread by default. push()
 * opens a context that starts with the values of the enclosing one; values
 * set in it are dropped again by the matching pop(). Callers pair them:
 *
 * <pre>
 * try {
 * 	LooseContext.pushWithTrue(KEY);
 * 	...
 * } finally {
 * 	LooseContext.pop();
 * }
 * </pre>
 *
 * Where the values live is decided by the registered provider (an instance of
 * this class or a subclass, see {@link #register(LooseContext)}); the default
 * keeps one stack per thread.
 */
public class LooseContext {
	private static volatile LooseContext provider = new LooseContext();

	public static boolean has(String key) {
		return getContext().containsKey(key);
	}

	/**
	 * The value of key in the current context, or null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key) {
		return (T) getContext().get(key);
	}

	public static Boolean getBoolean(String key) {
		return (Boolean) getContext().get(key);
	}

	public static LooseContextInstance getContext() {
		return provider.getContext0();
	}

	public static Integer getInteger(String key) {
		return (Integer) getContext().get(key);
	}

	public static String getString(String key) {
		Object value = getContext().get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * True if key is set to Boolean.TRUE in the current context.
	 */
	public static boolean is(String key) {
		return Boolean.TRUE.equals(getContext().get(key));
	}

	/**
	 * Ends the current context, restoring the values of the enclosing one.
	 * Throws IllegalStateException if nothing was pushed.
	 */
	public static void pop() {
		getContext().pop();
	}

	public static void push() {
		getContext().push();
	}

	public static void pushWithFalse(String key) {
		pushWithKey(key, Boolean.FALSE);
	}

	/**
	 * push() then set(key, value).
	 */
	public static void pushWithKey(String key, Object value) {
		push();
		set(key, value);
	}

	public static void pushWithTrue(String key) {
		pushWithKey(key, Boolean.TRUE);
	}

	/**
	 * Makes provider the source of contexts from now on.
	 */
	public static void register(LooseContext provider) {
		LooseContext.provider = provider;
	}

	public static void remove(String key) {
		getContext().remove(key);
	}

	public static void set(String key, Object value) {
		getContext().set(key, value);
	}

	public static void setBoolean(String key, boolean value) {
		set(key, value);
	}

	public static void setFalse(String key) {
		set(key, Boolean.FALSE);
	}

	public static void setTrue(String key) {
		set(key, Boolean.TRUE);
	}

	private final ThreadLocal<LooseContextInstance> perThread = ThreadLocal
			.withInitial(LooseContextInstance::new);

	/**
	 * The context stack for the caller: by default one per thread.
	 * Subclasses may keep it elsewhere.
	 */
	protected LooseContextInstance getContext0() {
		return perThread.get();
	}

	/**
	 * One stack of contexts: the current values plus the saved values of each
	 * enclosing context.
	 */
	public static class LooseContextInstance {
		private Map<String, Object> properties = new LinkedHashMap<>();

		private final Deque<Map<String, Object>> stack = new ArrayDeque<>();

		public boolean containsKey(String key) {
			return properties.containsKey(key);
		}

		/**
		 * Number of contexts pushed and not yet popped.
		 */
		public int depth() {
			return stack.size();
		}

		public Object get(String key) {
			return properties.get(key);
		}

		public void pop() {
			if (stack.isEmpty()) {
				throw new IllegalStateException(
						"LooseContext.pop() without a matching push()");
			}
			properties = stack.pop();
		}

		public void push() {
			stack.push(properties);
			properties = new LinkedHashMap<>(properties);
		}

		public void remove(String key) {
			properties.remove(key);
		}

		public void set(String key, Object value) {
			properties.put(key, value);
		}

		public Map<String, Object> snapshot() {
			return new LinkedHashMap<>(properties);
		}
	}
}
