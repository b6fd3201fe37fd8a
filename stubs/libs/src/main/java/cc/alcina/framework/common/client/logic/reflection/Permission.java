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
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
public @interface Permission {
	/*
	 * For AccessLevel.GROUP the rule names the group whose members are permitted. Otherwise a
	 * non-empty rule names a PermissionsManager.PermissionsExtensionForRule which decides.
	 */
	AccessLevel access() default AccessLevel.ADMIN;

	String rule() default "";

	/**
	 * Permissions of an access level alone (no rule), for code that checks
	 * a level without an annotation at hand.
	 */
	public static class SimplePermissions {
		public static Permission getPermission(AccessLevel access) {
			return new Permission() {
				@Override
				public AccessLevel access() {
					return access;
				}

				@Override
				public Class<? extends java.lang.annotation.Annotation> annotationType() {
					return Permission.class;
				}

				@Override
				public String rule() {
					return "";
				}
			};
		}
	}
}
