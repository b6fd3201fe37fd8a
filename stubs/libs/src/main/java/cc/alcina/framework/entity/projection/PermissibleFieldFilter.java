// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.projection;

import java.lang.reflect.Field;
import java.util.Set;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;

/**
 * Which classes and fields a projection copies. By default: classes whose @ObjectPermissions
 * read permission the current user has (for a permission with a rule: each object the rule lets
 * the user read), fields whose @PropertyPermissions read permission (on
 * the getter) the user has, no transient fields. disablePerObjectPermissions (process-wide, e.g.
 * during domain store warmup) lets every class and field through.
 */
public class PermissibleFieldFilter implements GraphProjection.GraphProjectionFieldFilter {
	public static boolean disablePerObjectPermissions;

	@Override
	public Boolean permitClass(Class clazz) {
		if (disablePerObjectPermissions) {
			return true;
		}
		ObjectPermissions permissions = (ObjectPermissions) clazz
				.getAnnotation(ObjectPermissions.class);
		// a read permission with a rule is decided for each object (permitObject)
		return permissions == null || !permissions.read().rule().isEmpty()
				|| PermissionsManager.get().isPermitted(null, permissions.read());
	}

	@Override
	public boolean permitObject(Object object) {
		if (disablePerObjectPermissions) {
			return true;
		}
		ObjectPermissions permissions = object.getClass()
				.getAnnotation(ObjectPermissions.class);
		return permissions == null || permissions.read().rule().isEmpty()
				|| PermissionsManager.get().isPermitted(object, permissions.read());
	}

	@Override
	public boolean permitField(Field field, Set<Field> perObjectPermissionFields,
			Class forClass) {
		if (disablePerObjectPermissions) {
			return true;
		}
		PropertyPermissions permissions = GraphProjection.getterAnnotation(forClass, field,
				PropertyPermissions.class);
		return permissions == null
				|| PermissionsManager.get().isPermitted(null, permissions.read());
	}

	@Override
	public boolean permitTransient(Field field) {
		return false;
	}
}
