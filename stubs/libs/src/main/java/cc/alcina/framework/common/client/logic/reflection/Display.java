// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.reflection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;

@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target({ ElementType.METHOD, ElementType.FIELD, ElementType.TYPE })
public @interface Display {
	String name() default "";

	int orderingHint() default 100;

	String helpText() default "";

	boolean focus() default false;

	String styleName() default "";

	String widgetStyleName() default "";

	/*
	 * Bit set of the places the property is shown in (read by the UI code).
	 */
	int displayMask() default 1;

	Permission visible() default @Permission(access = AccessLevel.EVERYONE);
}
