// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import cc.alcina.framework.common.client.WrappedRuntimeException;

/**
 * A dotted chain of bean properties ("dataUpload.id"), read from an object getter by getter; a
 * null on the way gives null.
 */
public class PropertyPath {
	private final String path;

	private final String[] segments;

	public PropertyPath(String path) {
		this.path = path;
		this.segments = path.split("\\.");
	}

	public Object getChainedProperty(Object source) {
		Object cursor = source;
		for (String segment : segments) {
			if (cursor == null) {
				return null;
			}
			cursor = read(cursor, segment);
		}
		return cursor;
	}

	/**
	 * Whether the class has a readable property named as the path's first segment.
	 */
	public boolean isReadableOn(Class<?> clazz) {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(clazz)
					.getPropertyDescriptors()) {
				if (pd.getName().equals(segments[0]) && pd.getReadMethod() != null) {
					return true;
				}
			}
			return false;
		} catch (IntrospectionException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public String getPropertyPath() {
		return this.path;
	}

	@Override
	public String toString() {
		return path;
	}

	private Object read(Object bean, String propertyName) {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass())
					.getPropertyDescriptors()) {
				if (pd.getName().equals(propertyName) && pd.getReadMethod() != null) {
					return pd.getReadMethod().invoke(bean);
				}
			}
		} catch (IntrospectionException | ReflectiveOperationException e) {
			throw new WrappedRuntimeException(e);
		}
		throw new IllegalArgumentException(
				"No property " + propertyName + " in " + bean.getClass().getName());
	}
}
