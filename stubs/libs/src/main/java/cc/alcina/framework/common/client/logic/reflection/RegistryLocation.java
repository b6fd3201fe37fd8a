// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.reflection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.annotation.Repeatable;

@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target(ElementType.TYPE)
@Repeatable(RegistryLocations.class)
public @interface RegistryLocation {
	/*
	 * Priorities compare with Registration.Priority as: _DEFAULT = 10, PREFERRED_LIBRARY = 20,
	 * APP = 100.
	 */
	public static final int DEFAULT_PRIORITY = 10;

	Class<?> registryPoint();

	ImplementationType implementationType() default ImplementationType.INSTANCE;

	int priority() default DEFAULT_PRIORITY;

	public enum ImplementationType {
		INSTANCE, SINGLETON, FACTORY
	}
}
