// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.domain.DomainHandlerClient;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;

/**
 * Static access to the domain - the entities of this process - through the
 * registered DomainHandler (by default the TransformManager's object store):
 * create and delete (recorded as transforms), find by id, find by property
 * value, stream and query.
 */
public class Domain {
	private static volatile DomainHandler handler = new DomainHandlerClient();

	public static <V extends Entity> List<V> asList(Class<V> clazz) {
		return stream(clazz).collect(Collectors.toList());
	}

	public static <V extends Entity> Set<V> asSet(Class<V> clazz) {
		return stream(clazz)
				.collect(Collectors.toCollection(java.util.LinkedHashSet::new));
	}

	/**
	 * The first object of the class whose property equals the value, or
	 * null.
	 */
	public static <V extends Entity> V by(Class<V> clazz, String propertyName,
			Object value) {
		return query(clazz).filter(propertyName, value).find();
	}

	public static <V extends Entity> V create(Class<V> clazz) {
		return handler.create(clazz);
	}

	public static void delete(Entity entity) {
		handler.delete(entity);
	}

	/**
	 * The object of the class whose property equals the value; if there is
	 * none, a new one (created through the domain) with the property set to
	 * the value.
	 */
	public static <V extends Entity> V ensure(Class<V> clazz,
			String propertyName, Object value) {
		V found = by(clazz, propertyName, value);
		if (found == null) {
			found = create(clazz);
			PropertyDescriptor pd = descriptor(clazz, propertyName);
			try {
				pd.getWriteMethod().invoke(found, value);
			} catch (Exception e) {
				throw new WrappedRuntimeException(e);
			}
		}
		return found;
	}

	public static <V extends Entity> V find(Class<V> clazz, long id) {
		return handler.find(clazz, id);
	}

	/**
	 * The object the locator names (by id, or else by local id), or null.
	 */
	public static <V extends Entity> V find(EntityLocator locator) {
		return (V) handler.find(locator.getClazz(), locator.getId(),
				locator.getLocalId());
	}

	/**
	 * The domain's object for the entity (same class and id or local id), or
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public static <V extends Entity> V find(V entity) {
		return entity == null ? null
				: (V) handler.find(entity.entityClass(), entity.getId(),
						entity.getLocalId());
	}

	public static <V extends Entity> DomainQuery<V> query(Class<V> clazz) {
		return new DomainQuery<>(clazz);
	}

	public static void registerHandler(DomainHandler domainHandler) {
		handler = domainHandler;
	}

	public static <V extends Entity> Stream<V> stream(Class<V> clazz) {
		return handler.stream(clazz);
	}

	static Object read(Object bean, String propertyName) {
		PropertyDescriptor pd = descriptor(bean.getClass(), propertyName);
		try {
			return pd.getReadMethod().invoke(bean);
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	static PropertyDescriptor descriptor(Class clazz, String propertyName) {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(clazz)
					.getPropertyDescriptors()) {
				if (pd.getName().equals(propertyName)) {
					return pd;
				}
			}
		} catch (IntrospectionException e) {
			throw new WrappedRuntimeException(e);
		}
		throw new IllegalArgumentException(
				"No property " + propertyName + " in " + clazz.getName());
	}

	static boolean matches(Object bean, String propertyName, Object value) {
		if (propertyName.contains(".")) {
			return Objects.equals(new cc.alcina.framework.common.client.util.PropertyPath(
					propertyName).getChainedProperty(bean), value);
		}
		return Objects.equals(read(bean, propertyName), value);
	}
}
