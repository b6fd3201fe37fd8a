// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.reflection;

import java.lang.annotation.Annotation;

import cc.alcina.framework.common.client.logic.reflection.resolution.AnnotationLocation;

/**
 * Resolves an annotation where it is declared: on the location's property,
 * else on its class.
 */
public class DefaultAnnotationResolver implements AnnotationLocation.Resolver {
	@Override
	public <A extends Annotation> A resolveAnnotation(Class<A> annotationClass,
			AnnotationLocation location) {
		return location.getAnnotation(annotationClass);
	}
}
