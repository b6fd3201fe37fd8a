// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Edits a reference by choosing among objects of Args.targetClass in a
 * suggest box; showOnFocus opens the suggestions as soon as the box has focus.
 */
public class DomainObjectSuggestCustomiser implements Customiser {
	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@Target({ ElementType.METHOD, ElementType.FIELD })
	public @interface Args {
		boolean showOnFocus() default false;

		Class<?> targetClass();
	}
}
