// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import cc.alcina.framework.common.client.WrappedRuntimeException;

/**
 * A bean property of a class: read by its getter and written by its setter (or a public field).
 */
public class Property {
	private final Class<?> declaringType;

	private final String name;

	private final Class<?> type;

	private final Method getter;

	private final Method setter;

	private final Field field;

	Property(Class<?> declaringType, String name, Class<?> type, Method getter,
			Method setter, Field field) {
		this.declaringType = declaringType;
		this.name = name;
		this.type = type;
		this.getter = accessible(getter);
		this.setter = accessible(setter);
		this.field = accessible(field);
	}

	/*
	 * The annotation on the getter, else the setter, else the field of the property's name.
	 */
	public <A extends Annotation> A annotation(Class<A> annotationClass) {
		A annotation = null;
		if (getter != null) {
			annotation = getter.getAnnotation(annotationClass);
		}
		if (annotation == null && setter != null) {
			annotation = setter.getAnnotation(annotationClass);
		}
		if (annotation == null) {
			Field namedField = field != null ? field : findField();
			if (namedField != null) {
				annotation = namedField.getAnnotation(annotationClass);
			}
		}
		return annotation;
	}

	public Object get(Object bean) {
		try {
			if (field != null) {
				return field.get(bean);
			}
			if (getter == null) {
				throw new IllegalStateException("No getter for " + this);
			}
			return getter.invoke(bean);
		} catch (InvocationTargetException e) {
			throw WrappedRuntimeException.wrap(e.getCause());
		} catch (IllegalAccessException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	/*
	 * The class this property was reflected from.
	 */
	public Class<?> getDeclaringType() {
		return declaringType;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	public <A extends Annotation> boolean has(Class<A> annotationClass) {
		return annotation(annotationClass) != null;
	}

	public boolean isReadOnly() {
		return field == null && setter == null;
	}

	public boolean isWriteOnly() {
		return field == null && getter == null;
	}

	/**
	 * "DeclaringClassSimpleName.propertyName".
	 */
	public String toLocationString() {
		return declaringType.getSimpleName() + "." + name;
	}

	public void set(Object bean, Object value) {
		try {
			if (field != null) {
				field.set(bean, value);
				return;
			}
			if (setter == null) {
				throw new IllegalStateException("No setter for " + this);
			}
			setter.invoke(bean, value);
		} catch (InvocationTargetException e) {
			throw WrappedRuntimeException.wrap(e.getCause());
		} catch (IllegalAccessException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return declaringType.getSimpleName() + "." + name;
	}

	private <M extends AccessibleObject> M accessible(M member) {
		if (member != null) {
			// public members of non-public classes need this
			member.trySetAccessible();
		}
		return member;
	}

	private Field findField() {
		for (Class<?> clazz = declaringType; clazz != null
				&& clazz != Object.class; clazz = clazz.getSuperclass()) {
			try {
				return clazz.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// try the superclass
			}
		}
		return null;
	}
}
