// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.reflection.resolution;

import java.lang.annotation.Annotation;

import cc.alcina.framework.common.client.reflection.Property;

/**
 * Where annotations are read: a property (if not null), else a class.
 */
public class AnnotationLocation {
	public Class<?> classLocation;

	public Property property;

	public AnnotationLocation(Class<?> classLocation, Property property) {
		this.classLocation = classLocation;
		this.property = property;
	}

	/**
	 * The annotation at this location: on the property if there is one,
	 * else on the class.
	 */
	public <A extends Annotation> A getAnnotation(Class<A> annotationClass) {
		if (property != null) {
			return property.annotation(annotationClass);
		}
		return classLocation == null ? null
				: classLocation.getAnnotation(annotationClass);
	}

	@Override
	public String toString() {
		return property != null ? property.toLocationString()
				: classLocation == null ? "(none)" : classLocation.getName();
	}

	/**
	 * Finds the annotation of a class at a location (registered; an app may
	 * resolve annotations otherwise than where they are declared).
	 */
	public interface Resolver {
		<A extends Annotation> A resolveAnnotation(Class<A> annotationClass,
				AnnotationLocation location);
	}
}
