// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.reflection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.annotation.JsonIgnore;

/*
 * A link between two entities. Serialised as JSON (callers hand entities to a
 * plain ObjectMapper), an entity leaves its associations out.
 */
@JacksonAnnotationsInside
@JsonIgnore
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface Association {
	/*
	 * The class at the other end of the association.
	 */
	Class<?> implementationClass();

	/*
	 * The property of implementationClass holding the reverse side.
	 */
	String propertyName();

	boolean cascadeDeletes() default false;
}
