// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client;

import java.lang.annotation.Annotation;

/**
 * The older name of the reflection entry point
 * (cc.alcina.framework.common.client.reflection.Reflections), with the
 * class lookup its callers use.
 */
public class Reflections extends cc.alcina.framework.common.client.reflection.Reflections {
	private static final ClassLookup classLookup = new ClassLookup();

	public static ClassLookup classLookup() {
		return classLookup;
	}

	private static final PropertyAccessor propertyAccessor = new PropertyAccessor();

	public static PropertyAccessor propertyAccessor() {
		return propertyAccessor;
	}

	/**
	 * Reads and writes a bean's property by name (its getter and setter).
	 */
	public static class PropertyAccessor {
		public Object getPropertyValue(Object bean, String propertyName) {
			return at(bean.getClass()).property(propertyName).get(bean);
		}

		public void setPropertyValue(Object bean, String propertyName, Object value) {
			at(bean.getClass()).property(propertyName).set(bean, value);
		}
	}

	/**
	 * Looks up what classes declare.
	 */
	public static class ClassLookup {
		/**
		 * The annotation of this type on the class (inherited ones included),
		 * or null.
		 */
		public <A extends Annotation> A getAnnotationForClass(Class<?> clazz, Class<A> annotationClass) {
			return at(clazz).annotation(annotationClass);
		}
	}
}
