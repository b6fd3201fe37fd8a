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
@Target({})
public @interface Action {
	Class<?> actionClass();

	/*
	 * The action's own permission; the default puts no restriction on it.
	 */
	Permission permission() default @Permission(access = AccessLevel.EVERYONE);
}
