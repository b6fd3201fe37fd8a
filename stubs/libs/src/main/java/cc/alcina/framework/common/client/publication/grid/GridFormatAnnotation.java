// Stand-in for the alcina framework annotation of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.publication.grid;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a property appears as a column of a grid (table) publication.
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target({ ElementType.METHOD })
public @interface GridFormatAnnotation {
	boolean omit() default false;

	int order() default 0;

	Class rendererClass() default Void.class;
}
