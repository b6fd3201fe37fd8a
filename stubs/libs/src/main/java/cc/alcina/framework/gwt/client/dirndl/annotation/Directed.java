// Stand-in for the alcina framework annotation of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.annotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import cc.alcina.framework.gwt.client.dirndl.layout.ModelTransform;

/**
 * How a model (class) or model property is rendered: the element's tag and
 * CSS class, the bindings of its attributes, or a renderer class. Multiple
 * nests several elements (outermost first); Wrap puts a collection in an
 * element of the given tag; Delegating renders the model's child in its
 * place; Transform renders the model transformed to another.
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Directed {
	Binding[] bindings() default {};

	String className() default "";

	Class<?> renderer() default Void.class;

	String tag() default "";

	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@Target({ ElementType.TYPE, ElementType.METHOD })
	public @interface Delegating {
	}

	/**
	 * A modifiable copy of a Directed annotation (e.g. for a context resolver
	 * to change the class name).
	 */
	public static class Impl implements Directed {
		private Binding[] bindings = {};

		private String className = "";

		private Class<?> renderer = Void.class;

		private String tag = "";

		public Impl() {
		}

		public Impl(Directed directed) {
			bindings = directed.bindings();
			className = directed.className();
			renderer = directed.renderer();
			tag = directed.tag();
		}

		@Override
		public Class<? extends Annotation> annotationType() {
			return Directed.class;
		}

		@Override
		public Binding[] bindings() {
			return bindings;
		}

		@Override
		public String className() {
			return className;
		}

		@Override
		public Class<?> renderer() {
			return renderer;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		@Override
		public String tag() {
			return tag;
		}
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@Target({ ElementType.TYPE, ElementType.METHOD })
	public @interface Multiple {
		Directed[] value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@Target({ ElementType.TYPE, ElementType.METHOD })
	public @interface Transform {
		Class<? extends ModelTransform> value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@Target({ ElementType.TYPE, ElementType.METHOD })
	public @interface Wrap {
		String value();
	}
}
