// Stand-in for the alcina framework annotation of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.mvcc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a method of a versioned (transactional) domain object may be called.
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface MvccAccess {
	MvccAccessType type();

	public enum MvccAccessType {
		/** the method is called on the domain identity of the object */
		RESOLVE_TO_DOMAIN_IDENTITY, VERIFIED_CORRECT, TRANSACTIONAL_ACCESS_NOT_SUPPORTED
	}
}
