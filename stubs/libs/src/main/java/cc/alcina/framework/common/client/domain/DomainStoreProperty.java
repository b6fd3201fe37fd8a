// Stand-in for the alcina framework annotation of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a property of an entity is loaded into the domain store.
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target({ ElementType.METHOD })
public @interface DomainStoreProperty {
	/**
	 * For CUSTOM: the class deciding which values are loaded.
	 */
	Class customLoadOracle() default Void.class;

	DomainStorePropertyLoadType loadType() default DomainStorePropertyLoadType.EAGER;

	public enum DomainStorePropertyLoadType {
		EAGER, LAZY, TRANSIENT, CUSTOM
	}
}
