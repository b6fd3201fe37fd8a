// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.projection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

/**
 * A detached copy of an object graph: each object reached is copied once (field by field, as the
 * field filter permits), collections and maps through the data filter, which also sees every
 * copied object (and may drop it by returning null). Lazy (proxy) references are copied only if
 * the instantiate callback says so; otherwise they become null.
 */
public class GraphProjection {
	/**
	 * The annotation on the getter of the field in forClass (or a superclass), or null.
	 */
	public static <A extends Annotation> A getterAnnotation(Class<?> forClass, Field field,
			Class<A> annotationClass) {
		String suffix = Character.toUpperCase(field.getName().charAt(0))
				+ field.getName().substring(1);
		for (String prefix : new String[] { "get", "is" }) {
			try {
				Method getter = forClass.getMethod(prefix + suffix);
				return getter.getAnnotation(annotationClass);
			} catch (NoSuchMethodException e) {
				// try the next prefix
			}
		}
		return null;
	}

	private final GraphProjectionFieldFilter fieldFilter;

	private final GraphProjectionDataFilter dataFilter;

	private InstantiateImplCallback<LazyInitializer> instantiateImplCallback = (i, c) -> false;

	private final Map<Object, Object> reached = new IdentityHashMap<>();

	public GraphProjection(GraphProjectionFieldFilter fieldFilter,
			GraphProjectionDataFilter dataFilter) {
		this.fieldFilter = fieldFilter != null ? fieldFilter : new PermissibleFieldFilter();
		this.dataFilter = dataFilter != null ? dataFilter : new CollectionProjectionFilter();
	}

	public <T> T project(T source) throws Exception {
		return project(source, new GraphProjectionContext());
	}

	@SuppressWarnings("unchecked")
	public <T> T project(T source, GraphProjectionContext context) throws Exception {
		if (source == null || isImmutable(source)) {
			return source;
		}
		if (source instanceof Date) {
			return (T) ((Date) source).clone();
		}
		if (reached.containsKey(source)) {
			return (T) reached.get(source);
		}
		if (source instanceof HibernateProxy) {
			LazyInitializer initializer = ((HibernateProxy) source)
					.getHibernateLazyInitializer();
			if (!initializer.isUninitialized()
					|| instantiateImplCallback.instantiateLazyInitializer(initializer, context)) {
				return (T) project(initializer.getImplementation(), context);
			}
			return null;
		}
		if (source instanceof Collection || source instanceof Map) {
			T copy = dataFilter.filterData(source, null, context, this);
			reached.put(source, copy);
			return copy;
		}
		Class<?> clazz = source.getClass();
		if (Boolean.FALSE.equals(fieldFilter.permitClass(clazz))
				|| !fieldFilter.permitObject(source)) {
			return null;
		}
		T copy = (T) newInstance(clazz);
		reached.put(source, copy);
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers)
						|| (Modifier.isTransient(modifiers) && !fieldFilter.permitTransient(field))
						|| !fieldFilter.permitField(field, Set.of(), clazz)) {
					continue;
				}
				field.setAccessible(true);
				GraphProjectionContext child = new GraphProjectionContext(context, source,
						field);
				field.set(copy, project(field.get(source), child));
			}
		}
		T filtered = dataFilter.filterData(source, copy, context, this);
		reached.put(source, filtered);
		return filtered;
	}

	public void setInstantiateImplCallback(
			InstantiateImplCallback<LazyInitializer> instantiateImplCallback) {
		this.instantiateImplCallback = instantiateImplCallback;
	}

	private boolean isImmutable(Object source) {
		return source instanceof String || source instanceof Number
				|| source instanceof Boolean || source instanceof Character
				|| source instanceof Enum || source instanceof Class;
	}

	private Object newInstance(Class<?> clazz) throws Exception {
		java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/**
	 * Where in the graph a value is: the field, its owner (the source object) and the parent
	 * context.
	 */
	public static class GraphProjectionContext {
		public final GraphProjectionContext parent;

		public final Object sourceOwner;

		public final Field field;

		public final String fieldName;

		public final int depth;

		public GraphProjectionContext() {
			this(null, null, null);
		}

		public GraphProjectionContext(GraphProjectionContext parent, Object sourceOwner,
				Field field) {
			this.parent = parent;
			this.sourceOwner = sourceOwner;
			this.field = field;
			this.fieldName = field == null ? null : field.getName();
			this.depth = parent == null ? 0 : parent.depth + 1;
		}
	}

	public interface GraphProjectionDataFilter {
		<T> T filterData(T original, T projected, GraphProjectionContext context,
				GraphProjection graphProjection) throws Exception;
	}

	public interface GraphProjectionFieldFilter {
		Boolean permitClass(Class clazz);

		boolean permitField(Field field, Set<Field> perObjectPermissionFields, Class forClass);

		boolean permitTransient(Field field);

		/**
		 * Whether this object (of a permitted class) is copied.
		 */
		default boolean permitObject(Object object) {
			return true;
		}
	}

	/**
	 * Decides whether a lazy reference (not yet loaded) is loaded and copied.
	 */
	public interface InstantiateImplCallback<T> {
		boolean instantiateLazyInitializer(T initializer, GraphProjectionContext context);
	}
}
