// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.reflection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface ModalDisplay {
	Modal[] value();

	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@Target({ ElementType.METHOD, ElementType.FIELD })
	public @interface Modal {
		Mode mode();

		Custom custom() default @Custom;
	}

	public enum Mode {
		MULTIPLE_READ, MULTIPLE_ANY
	}

	/*
	 * On a type: the display modes in which the type's properties must carry an explicit Modal.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@Target(ElementType.TYPE)
	public @interface RequireSpecified {
		Mode[] value();
	}
}
