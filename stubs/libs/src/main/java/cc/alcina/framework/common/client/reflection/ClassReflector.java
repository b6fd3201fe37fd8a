// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.reflection;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;

/**
 * The properties and annotations of one class. Properties are the java.beans properties
 * (getter/setter pairs, including the read-only "class"), or the public fields for a class
 * annotated @Bean(PropertySource.FIELDS).
 */
public class ClassReflector<T> {
	/*
	 * Copies each readable and writable property of from, whose name the filter accepts, to the
	 * writable property of that name of to.
	 */
	public static void copyProperties(Object from, Object to,
			Predicate<String> filter) {
		ClassReflector<?> toReflector = Reflections.at(to.getClass());
		for (Property property : Reflections.at(from.getClass()).properties()) {
			if (property.isReadOnly() || property.isWriteOnly()
					|| !filter.test(property.getName())) {
				continue;
			}
			Property toProperty = toReflector.property(property.getName());
			if (toProperty == null || toProperty.isReadOnly()) {
				continue;
			}
			toProperty.set(to, property.get(from));
		}
	}

	private final Class<T> reflectedClass;

	private List<Property> properties;

	private Map<String, Property> byName;

	ClassReflector(Class<T> reflectedClass) {
		this.reflectedClass = reflectedClass;
	}

	/*
	 * The annotation on the class (or, if @Inherited, on a superclass), else null.
	 */
	public <A extends Annotation> A annotation(Class<A> annotationClass) {
		return reflectedClass.getAnnotation(annotationClass);
	}

	public Class<T> getReflectedClass() {
		return reflectedClass;
	}

	public <A extends Annotation> boolean has(Class<A> annotationClass) {
		return annotation(annotationClass) != null;
	}

	public T newInstance() {
		return Reflections.newInstance(reflectedClass);
	}

	public synchronized List<Property> properties() {
		if (properties == null) {
			properties = Collections.unmodifiableList(readProperties());
			byName = new LinkedHashMap<>();
			properties.forEach(p -> byName.put(p.getName(), p));
		}
		return properties;
	}

	/*
	 * The named property, else null.
	 */
	public Property property(String name) {
		properties();
		return byName.get(name);
	}

	@Override
	public String toString() {
		return "ClassReflector: " + reflectedClass.getName();
	}

	private List<Property> readProperties() {
		List<Property> result = new ArrayList<>();
		Bean bean = reflectedClass.getAnnotation(Bean.class);
		if (bean != null && bean.value() == Bean.PropertySource.FIELDS) {
			for (Field field : reflectedClass.getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					result.add(new Property(reflectedClass, field.getName(),
							field.getType(), null, null, field));
				}
			}
			return result;
		}
		try {
			for (PropertyDescriptor descriptor : Introspector
					.getBeanInfo(reflectedClass).getPropertyDescriptors()) {
				if (descriptor.getPropertyType() == null) {
					// indexed-only property
					continue;
				}
				result.add(new Property(reflectedClass, descriptor.getName(),
						descriptor.getPropertyType(),
						nonBridge(descriptor.getReadMethod()),
						descriptor.getWriteMethod(), null));
			}
		} catch (IntrospectionException e) {
			throw new WrappedRuntimeException(e);
		}
		return result;
	}

	// a covariant getter may come as its bridge method, which has no annotations of its own
	private Method nonBridge(Method method) {
		if (method == null || !method.isBridge()) {
			return method;
		}
		for (Method candidate : reflectedClass.getMethods()) {
			if (candidate.getName().equals(method.getName())
					&& candidate.getParameterCount() == 0
					&& !candidate.isBridge()) {
				return candidate;
			}
		}
		return method;
	}
}
