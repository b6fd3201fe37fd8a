// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import cc.alcina.framework.common.client.WrappedRuntimeException;

/**
 * Reflection over classes by the JDK (java.beans and java.lang.reflect).
 */
public class Reflections {
	private static final Map<Class<?>, ClassReflector<?>> reflectors = new ConcurrentHashMap<>();

	/*
	 * Readies reflection for a (re)starting client: class reflectors read
	 * before are forgotten.
	 */
	public static void init() {
		reflectors.clear();
	}

	public static <T> ClassReflector<T> at(Class<T> clazz) {
		return (ClassReflector<T>) reflectors.computeIfAbsent(clazz,
				ClassReflector::new);
	}

	/*
	 * Loads a class by name: the thread's context class loader first, then this class's loader.
	 */
	public static <T> Class<T> forName(String className) {
		ClassLoader contextClassLoader = Thread.currentThread()
				.getContextClassLoader();
		if (contextClassLoader != null) {
			try {
				return (Class<T>) Class.forName(className, true,
						contextClassLoader);
			} catch (ClassNotFoundException e) {
				// try this class's loader
			}
		}
		try {
			return (Class<T>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	/*
	 * A new instance by the no-argument constructor (which may be non-public).
	 */
	public static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.trySetAccessible();
			return constructor.newInstance();
		} catch (InvocationTargetException e) {
			throw WrappedRuntimeException.wrap(e.getCause());
		} catch (Exception e) {
			throw new WrappedRuntimeException(
					"Cannot instantiate " + clazz.getName(), e);
		}
	}
}
