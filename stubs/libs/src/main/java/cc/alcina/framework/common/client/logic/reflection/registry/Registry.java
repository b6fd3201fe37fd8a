// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.reflection.registry;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.Registration.Implementation;
import cc.alcina.framework.common.client.logic.reflection.Registration.Priority;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.reflection.Reflections;

/**
 * Finds implementations by key. Classes are registered explicitly (register().add(...),
 * register().singleton(...)), from their annotations (register().add(Class...),
 * register().addClassNames(...)), or - for a concrete key class carrying its own registration
 * (e.g. a bare @Registration.Singleton) - on the first lookup of that key.
 * <p>
 * Keys are class lists: @Registration({PersistentImpl.class, IUser.class}) is found by
 * query(PersistentImpl.class).addKeys(IUser.class). A lookup returns the registration of the
 * highest priority; of equal priorities the one registered last.
 * <p>
 * Annotations read: @Registration / @Registrations, @Registration.Singleton, @RegistryLocation /
 * @RegistryLocations. A class declaring none of them takes the @Registration of a supertype that
 * extends Registration.Ensure. Interfaces and abstract classes are never registered.
 */
public class Registry {
	/*
	 * Ranks of the priorities; RegistryLocation.priority() is an int on the same scale.
	 */
	public static int rank(Priority priority) {
		switch (priority) {
		case APP:
			return 100;
		case PREFERRED_LIBRARY:
			return 20;
		default:
			return RegistryLocation.DEFAULT_PRIORITY;
		}
	}

	private static final Registry instance = new Registry();

	public static <V> V checkSingleton(Class<V> type) {
		return instance.checkSingleton0(type);
	}

	public static <V> V impl(Class<V> type) {
		return query(type).impl();
	}

	public static <V> List<V> impls(Class<V> type) {
		return query(type).implementations().collect(Collectors.toList());
	}

	public static <V> Optional<V> optional(Class<V> type) {
		return query(type).optional();
	}

	public static <V> Query<V> query(Class<V> type) {
		return new Query<>(type);
	}

	public static Register register() {
		return new Register();
	}

	public static <V> void registerSingleton(Class<V> type, V singleton) {
		register().singleton(type, singleton);
	}

	private final Map<List<Class<?>>, List<Entry>> entries = new LinkedHashMap<>();

	private final Set<Class<?>> annotationsRead = new HashSet<>();

	private long counter;

	private Registry() {
	}

	private synchronized void add(List<Class<?>> keys, Entry entry) {
		List<Entry> list = entries.computeIfAbsent(List.copyOf(keys),
				k -> new ArrayList<>());
		list.removeIf(e -> e.implementationClass == entry.implementationClass);
		entry.order = ++counter;
		list.add(entry);
	}

	private synchronized void addAnnotated(Class<?> clazz) {
		if (!annotationsRead.add(clazz)) {
			return;
		}
		if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())
				|| clazz.isAnnotation() || clazz.isEnum()) {
			return;
		}
		boolean declared = false;
		for (Registration registration : clazz
				.getDeclaredAnnotationsByType(Registration.class)) {
			declared = true;
			add(Arrays.asList(registration.value()),
					new Entry(clazz, registration.implementation(),
							rank(registration.priority())));
		}
		Registration.Singleton singleton = clazz
				.getDeclaredAnnotation(Registration.Singleton.class);
		if (singleton != null) {
			declared = true;
			List<Class<?>> keys = singleton.value().length == 0
					? List.of(clazz)
					: Arrays.asList(singleton.value());
			add(keys, new Entry(clazz, Implementation.SINGLETON,
					rank(singleton.priority())));
		}
		for (RegistryLocation location : clazz
				.getDeclaredAnnotationsByType(RegistryLocation.class)) {
			declared = true;
			Implementation implementation = Implementation
					.valueOf(location.implementationType().name());
			add(List.of(location.registryPoint()),
					new Entry(clazz, implementation, location.priority()));
		}
		if (!declared) {
			for (Class<?> supertype : ensureSupertypes(clazz)) {
				for (Registration registration : supertype
						.getDeclaredAnnotationsByType(Registration.class)) {
					add(Arrays.asList(registration.value()),
							new Entry(clazz, registration.implementation(),
									rank(registration.priority())));
				}
			}
		}
	}

	private synchronized <V> V checkSingleton0(Class<V> type) {
		List<Entry> list = entries.get(List.of(type));
		if (list == null) {
			return null;
		}
		return (V) list.stream().filter(e -> e.singleton != null)
				.max(Entry.ORDER).map(e -> e.singleton).orElse(null);
	}

	private void collectEnsureSupertypes(Class<?> type, Set<Class<?>> result) {
		if (type == null || type == Object.class) {
			return;
		}
		List<Class<?>> supertypes = new ArrayList<>(
				Arrays.asList(type.getInterfaces()));
		if (type.getSuperclass() != null) {
			supertypes.add(type.getSuperclass());
		}
		for (Class<?> supertype : supertypes) {
			if (Registration.Ensure.class.isAssignableFrom(supertype)
					&& supertype != Registration.Ensure.class
					&& supertype.getDeclaredAnnotationsByType(
							Registration.class).length > 0) {
				result.add(supertype);
			}
			collectEnsureSupertypes(supertype, result);
		}
	}

	private Set<Class<?>> ensureSupertypes(Class<?> clazz) {
		Set<Class<?>> result = new LinkedHashSet<>();
		collectEnsureSupertypes(clazz, result);
		return result;
	}

	private synchronized List<Entry> lookup(List<Class<?>> keys) {
		List<Entry> list = entries.get(keys);
		if ((list == null || list.isEmpty()) && keys.size() == 1
				&& !annotationsRead.contains(keys.get(0))) {
			// a concrete key class may carry its own registration
			addAnnotated(keys.get(0));
			list = entries.get(keys);
		}
		if (list == null) {
			return List.of();
		}
		return list.stream().sorted(Entry.ORDER.reversed())
				.collect(Collectors.toList());
	}

	private synchronized void replaceWithSingleton(List<Class<?>> keys,
			Object singleton) {
		Entry entry = new Entry(singleton.getClass(), Implementation.SINGLETON,
				Integer.MAX_VALUE);
		entry.singleton = singleton;
		entries.remove(List.copyOf(keys));
		add(keys, entry);
	}

	public static class Query<V> {
		private final List<Class<?>> keys = new ArrayList<>();

		Query(Class<V> type) {
			keys.add(type);
		}

		public Query<V> addKeys(Class<?>... keys) {
			this.keys.addAll(Arrays.asList(keys));
			return this;
		}

		public boolean hasImplementation() {
			return !instance.lookup(keys).isEmpty();
		}

		/*
		 * The registration of the highest priority; throws if there is none.
		 */
		public V impl() {
			return optional().orElseThrow(() -> new IllegalStateException(
					"No registry implementation for " + describeKeys()));
		}

		/*
		 * One object per registration, highest priority first.
		 */
		public Stream<V> implementations() {
			return instance.lookup(keys).stream().map(e -> (V) e.instance());
		}

		public Optional<V> optional() {
			List<Entry> list = instance.lookup(keys);
			return list.isEmpty() ? Optional.empty()
					: Optional.of((V) list.get(0).instance());
		}

		/*
		 * The registered implementation classes, highest priority first.
		 */
		public Stream<Class<?>> registrations() {
			return instance.lookup(keys).stream().map(e -> e.implementationClass);
		}

		private String describeKeys() {
			return keys.stream().map(Class::getName)
					.collect(Collectors.joining(", ", "[", "]"));
		}
	}

	public static class Register {
		/*
		 * Registers the classes from their registration annotations.
		 */
		public void add(Class<?>... classes) {
			for (Class<?> clazz : classes) {
				instance.addAnnotated(clazz);
			}
		}

		public void add(Class<?> implementationClass,
				List<? extends Class<?>> keys,
				Implementation implementation, Priority priority) {
			instance.add(List.copyOf(keys), new Entry(implementationClass, implementation,
					rank(priority)));
		}

		/*
		 * Loads the named classes and registers them from their annotations.
		 */
		public void addClassNames(Collection<String> classNames) {
			for (String className : classNames) {
				add(Reflections.forName(className));
			}
		}

		/*
		 * Makes the object the only implementation for the key.
		 */
		public void singleton(Class<?> type, Object singleton) {
			instance.replaceWithSingleton(List.of(type), singleton);
		}
	}

	/*
	 * Implemented by classes registered with Implementation.FACTORY: each lookup calls impl().
	 */
	public interface RegistryFactory<V> {
		V impl();
	}

	static class Entry {
		static final Comparator<Entry> ORDER = Comparator
				.comparingInt((Entry e) -> e.rank)
				.thenComparingLong(e -> e.order);

		final Class<?> implementationClass;

		final Implementation implementation;

		final int rank;

		long order;

		Object singleton;

		Object factory;

		Entry(Class<?> implementationClass, Implementation implementation,
				int rank) {
			this.implementationClass = implementationClass;
			this.implementation = implementation;
			this.rank = rank;
		}

		Object instance() {
			switch (implementation) {
			case SINGLETON:
				synchronized (this) {
					if (singleton == null) {
						singleton = Reflections.newInstance(implementationClass);
					}
					return singleton;
				}
			case FACTORY:
				synchronized (this) {
					if (factory == null) {
						factory = Reflections.newInstance(implementationClass);
					}
				}
				return ((RegistryFactory<?>) factory).impl();
			default:
				return Reflections.newInstance(implementationClass);
			}
		}
	}
}
