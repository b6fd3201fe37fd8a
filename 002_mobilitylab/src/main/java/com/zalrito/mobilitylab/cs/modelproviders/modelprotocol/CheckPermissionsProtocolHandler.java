/*
 * Answers whether the current user may perform an action on one persistent object, as
 * {"hasPermission":true} or {"hasPermission":false}. The class comes from a simple name in the
 * request, and the object is fetched from the transform manager's object store by id and localId.
 * Edit and delete are checked against the permission named in the class's ObjectPermissions
 * annotation. Export, print and view_to_report are decided from the object's study, so those
 * actions need a HasStudy object. Unknown actions and all errors end as a ModelProtocolException
 * that names the action and class.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.domain.VersionableEntity;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.reflection.Reflections;

import com.zalrito.mobilitylab.cs.logic.MobilityLabPermissionsManagerExtensions;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.zalrito.mobilitylab.cs.persistent.Study;

import java.util.Map;

@Reflected
@Registration(value = ModelProtocolHandler.class)
public class CheckPermissionsProtocolHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.check_permissions;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		String action = null;
		String objectClass = null;
		try {
			action = parameterMap.get("action")[0];
			objectClass = parameterMap.get("objectClass")[0];
			// Both id and localId must parse as longs; the pair is passed as it is to the
			// object-store lookup.
			long id = Long.parseLong(parameterMap.get("id")[0]);
			long localId = Long.parseLong(parameterMap.get("localId")[0]);

			boolean hasPermission = false;

			Permission permission = null;

			// objectClass is a simple name in the persistent package, e.g. "Study" becomes
			// com.zalrito.mobilitylab.cs.persistent.Study.
			objectClass = "com.zalrito.mobilitylab.cs.persistent." + objectClass;

			Class<?> clazz = Reflections.forName(objectClass);

			ObjectPermissions annotation = (ObjectPermissions) Reflections.at(clazz)
					.annotation(ObjectPermissions.class);

			// Only edit and delete read a Permission from the annotation. The three study-based
			// actions leave it null because their branch below never uses it.
			if (action.equals("edit")) {
				permission = annotation.write();
			} else if (action.equals("delete")) {
				permission = annotation.delete();
			} else if (action.equals("export") || action.equals("print") || action.equals("view_to_report")) {
				// Nothing to do.
			} else {
				throw new ModelProtocolException("Could not determine permissions for action \"" + action + "\"");
			}

			// A fresh instance of the class is created; its class is used for the store lookup,
			// and the instance is passed to logPermissionCheck.
			VersionableEntity obj = (VersionableEntity) Reflections.newInstance(clazz);

			Object objectBeingChecked = TransformManager.get().getObjectStore().getObject(obj.getClass(), id, localId);

			// For these actions the fetched object is cast to HasStudy, so an object of any other
			// type throws ClassCastException, which is wrapped below.
			if (action.equals("export")) {
				Study study = ((HasStudy) objectBeingChecked).provideStudy();
				hasPermission = MobilityLabPermissionsManagerExtensions.canExportStudyData(study);
			} else if (action.equals("print")) {
				Study study = ((HasStudy) objectBeingChecked).provideStudy();
				hasPermission = MobilityLabPermissionsManagerExtensions.canPrintStudyData(study);
			} else if (action.equals("view_to_report")) {
				Study study = ((HasStudy) objectBeingChecked).provideStudy();
				hasPermission = MobilityLabPermissionsManagerExtensions.canViewTOReport(study);
			} else {
				hasPermission = PermissionsManager.get().isPermitted(objectBeingChecked, permission);
			}

			logPermissionCheck(obj, action, hasPermission);

			// The JSON is assembled by hand, which works because the only variable part is the
			// literal true or false.
			return "{\"hasPermission\":" + String.valueOf(hasPermission) + "}";
		} catch (Exception ex) {
			// action and objectClass can still be null if parsing failed early. After the prefix
			// step, objectClass is the fully qualified name.
			throw new ModelProtocolException("Failed to retrieve permissions for current " + action + " for "
					+ objectClass + ".", ex);
		}
	}
}
