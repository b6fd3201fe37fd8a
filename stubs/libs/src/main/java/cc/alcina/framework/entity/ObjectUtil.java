// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Set;

import cc.alcina.framework.common.client.WrappedRuntimeException;

/**
 * Bean helpers.
 */
public class ObjectUtil {
	/**
	 * Copies each readable property of source to the writable property of the same name and a
	 * compatible type on target. Names in ignore (may be null) are skipped; null values are copied
	 * only if copyNulls.
	 */
	public static <T> T copyBeanProperties(Object source, T target,
			Set<String> ignore, boolean copyNulls) {
		try {
			for (PropertyDescriptor from : Introspector.getBeanInfo(source.getClass())
					.getPropertyDescriptors()) {
				if (from.getReadMethod() == null
						|| (ignore != null && ignore.contains(from.getName()))) {
					continue;
				}
				PropertyDescriptor to = descriptor(target.getClass(), from.getName());
				if (to == null || to.getWriteMethod() == null) {
					continue;
				}
				Class<?> toType = wrap(to.getPropertyType());
				if (!toType.isAssignableFrom(wrap(from.getPropertyType()))) {
					continue;
				}
				Object value = from.getReadMethod().invoke(source);
				if (value == null && (!copyNulls || to.getPropertyType().isPrimitive())) {
					continue;
				}
				to.getWriteMethod().invoke(target, value);
			}
			return target;
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	private static PropertyDescriptor descriptor(Class<?> clazz, String name)
			throws IntrospectionException {
		for (PropertyDescriptor pd : Introspector.getBeanInfo(clazz)
				.getPropertyDescriptors()) {
			if (pd.getName().equals(name)) {
				return pd;
			}
		}
		return null;
	}

	private static Class<?> wrap(Class<?> clazz) {
		if (!clazz.isPrimitive()) {
			return clazz;
		}
		switch (clazz.getName()) {
		case "int":
			return Integer.class;
		case "long":
			return Long.class;
		case "boolean":
			return Boolean.class;
		case "double":
			return Double.class;
		case "float":
			return Float.class;
		case "short":
			return Short.class;
		case "byte":
			return Byte.class;
		case "char":
			return Character.class;
		default:
			return Void.class;
		}
	}
}
