// Stand-in for the alcina framework annotation of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domain;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How far transforms of an entity class (or of one property) travel.
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface DomainTransformPropagation {
	PropagationType value();

	public enum PropagationType {
		/** recorded and persisted */
		PERSISTENT,
		/** propagated to other domain views, not persisted */
		NON_PERSISTENT,
		/** not propagated */
		NONE
	}
}
