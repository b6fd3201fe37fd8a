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
@Repeatable(Registrations.class)
public @interface Registration {
	/*
	 * The registry keys: the first is the registry point, further ones narrow it (e.g.
	 * {PersistentImpl.class, IUser.class}).
	 */
	Class<?>[] value();

	Implementation implementation() default Implementation.INSTANCE;

	Priority priority() default Priority._DEFAULT;

	/*
	 * A type extending this marker and carrying @Registration passes its registration on to
	 * subtypes that declare none of their own.
	 */
	public interface Ensure {
	}

	/*
	 * INSTANCE: a new instance per lookup; SINGLETON: one shared instance; FACTORY: the
	 * registered class is a Registry.RegistryFactory whose impl() is called per lookup.
	 */
	public enum Implementation {
		INSTANCE, SINGLETON, FACTORY
	}

	/*
	 * In ascending order: a lookup returns the registration of the highest priority.
	 */
	public enum Priority {
		_DEFAULT, PREFERRED_LIBRARY, APP
	}

	/*
	 * A singleton registration; without a value the key is the annotated class itself.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@Target(ElementType.TYPE)
	public @interface Singleton {
		Class<?>[] value() default {};

		Priority priority() default Priority._DEFAULT;
	}
}
