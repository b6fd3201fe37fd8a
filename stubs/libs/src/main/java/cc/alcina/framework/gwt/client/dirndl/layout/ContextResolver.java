// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.layout;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.function.Function;

import cc.alcina.framework.common.client.logic.reflection.resolution.AnnotationLocation;
import cc.alcina.framework.common.client.reflection.Property;

/**
 * Decides, for the models rendered under it, which class's annotations
 * apply at a location (resolveLocationClass: an application may substitute
 * its own annotated classes for the framework's), which model is rendered
 * (resolveModel) and which property's annotations direct a property
 * (resolveDirectedProperty0).
 */
public class ContextResolver {
	protected boolean resolveModelAscends = true;

	protected AnnotationResolver annotationResolver = new AnnotationResolver();

	Object rootModel;

	public Object getRootModel() {
		return this.rootModel;
	}

	public <A extends Annotation> List<A> resolveAnnotations(Class<A> clazz,
			AnnotationLocation location) {
		return resolveAnnotations1(clazz, location);
	}

	public Property resolveDirectedProperty(Property property) {
		return resolveDirectedProperty0(property);
	}

	protected <A extends Annotation> List<A>
			resolveAnnotations1(Class<A> clazz, AnnotationLocation location) {
		return annotationResolver.resolveAnnotations0(clazz, location,
				this::resolveLocationClass, this);
	}

	protected Property resolveDirectedProperty0(Property property) {
		return property;
	}

	protected Class resolveLocationClass(AnnotationLocation location) {
		return location.classLocation;
	}

	protected Object resolveModel(Object model) {
		return model;
	}

	/**
	 * Reads the annotations of a location: a property's own, else those of
	 * the class the location resolves to. Directed annotations (single or
	 * Multiple) are returned as modifiable Directed.Impl copies.
	 */
	public static class AnnotationResolver {
		public <A extends Annotation> List<A> resolveAnnotations0(
				Class<A> clazz, AnnotationLocation location,
				Function<AnnotationLocation, Class> locationResolver,
				ContextResolver resolver) {
			AnnotationLocation resolved = location.property != null ? location
					: new AnnotationLocation(locationResolver.apply(location),
							null);
			if (clazz == cc.alcina.framework.gwt.client.dirndl.annotation.Directed.class) {
				cc.alcina.framework.gwt.client.dirndl.annotation.Directed.Multiple multiple = resolved
						.getAnnotation(
								cc.alcina.framework.gwt.client.dirndl.annotation.Directed.Multiple.class);
				if (multiple != null) {
					return (List<A>) java.util.Arrays.stream(multiple.value())
							.map(cc.alcina.framework.gwt.client.dirndl.annotation.Directed.Impl::new)
							.collect(java.util.stream.Collectors.toList());
				}
				cc.alcina.framework.gwt.client.dirndl.annotation.Directed directed = resolved
						.getAnnotation(
								cc.alcina.framework.gwt.client.dirndl.annotation.Directed.class);
				return directed == null ? new java.util.ArrayList<>()
						: new java.util.ArrayList<>(List.of((A) new cc.alcina.framework.gwt.client.dirndl.annotation.Directed.Impl(
								directed)));
			}
			A annotation = resolved.getAnnotation(clazz);
			return annotation == null ? new java.util.ArrayList<>()
					: new java.util.ArrayList<>(List.of(annotation));
		}
	}
}
