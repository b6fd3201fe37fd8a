// Stand-in for the alcina framework annotation of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Function;

/**
 * Binds a model property (from), or a literal, to a part of the rendered
 * element (to): an attribute (PROPERTY), its text (INNER_TEXT) or a CSS
 * class (CSS_CLASS). transform renders the value first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target({})
public @interface Binding {
	String from() default "";

	String literal() default "";

	String to() default "";

	Class<? extends Function> transform() default Function.class;

	Type type();

	public enum Type {
		PROPERTY, INNER_TEXT, CSS_CLASS
	}
}
