package com.zalrito.mobilitylab.testsupport;

import static org.junit.Assert.assertEquals;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.util.LooseContext;

import com.zalrito.mobilitylab.RegistryScan;
import com.zalrito.mobilitylab.cs.logic.MobilityLabPermissionsManagerExtensions;
import com.zalrito.mobilitylab.cs.persistent.StudyPermission;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Runs the project's permission matrix (every role scenario of TestPermissionsCommon) against the
 * permission rules of MobilityLabPermissionsManagerExtensions (registered by the start-up scan), as the check_permissions request
 * checks them: the class's ObjectPermissions, creation with the parent in context.
 */
public class PermissionsMatrixTest extends TestPermissionsCommon {
	private final List<String> failures = new ArrayList<>();

	@Override
	protected void testCRUD(Entity entity, Entity parentEntity, boolean createPermission,
			boolean readPermission, boolean modifyPermission, boolean deletePermission,
			Map<String, Boolean> overrides) {
		ObjectPermissions permissions = Reflections.at(entity.getClass()).annotation(ObjectPermissions.class);
		boolean create;
		try {
			LooseContext.push();
			LooseContext.set(PermissionsManager.CONTEXT_CREATION_PARENT, parentEntity);
			create = PermissionsManager.get().isPermitted(entity, permissions.create());
		} finally {
			LooseContext.pop();
		}
		String expected = String.format("%s %s c%s r%s m%s d%s", testGroupName,
				entity.getClass().getSimpleName(), createPermission, readPermission, modifyPermission,
				deletePermission);
		String actual = String.format("%s %s c%s r%s m%s d%s", testGroupName,
				entity.getClass().getSimpleName(), create,
				PermissionsManager.get().isPermitted(entity, permissions.read()),
				PermissionsManager.get().isPermitted(entity, permissions.write()),
				PermissionsManager.get().isPermitted(entity, permissions.delete()));
		if (!expected.equals(actual)) {
			failures.add("expected " + expected + " but was " + actual);
		}
	}

	@Test
	public void everyRoleScenarioGivesTheExpectedAccess() throws Exception {
		RegistryScan.ensure();
		// the client's objects are their own raw form (the server's entity-layer provider looks
		// them up in its domain store)
		Registry.register().singleton(MobilityLabPermissionsManagerExtensions.RawObjectProvider.class,
				new MobilityLabPermissionsManagerExtensions.RawObjectProvider());
		for (Method method : TestPermissionsCommon.class.getDeclaredMethods()) {
			if (method.getName().startsWith("test") && method.getParameterCount() == 0) {
				setupTestObjects();
				// the program's objects live in the client's object store, where resolvers find them
				TransformManager.register(new TransformManager());
				TransformManager.get().registerDomainObjects(allObjects);
				method.invoke(this);
			}
		}
		assertEquals(String.join("\n", failures), 0, failures.size());
	}

	@Test
	public void creatingUnderASubjectOfAnotherStudyAtTheSameSiteIsRefused() throws Exception {
		RegistryScan.ensure();
		Registry.register().singleton(MobilityLabPermissionsManagerExtensions.RawObjectProvider.class,
				new MobilityLabPermissionsManagerExtensions.RawObjectProvider());
		setupTestObjects();
		TransformManager.register(new TransformManager());
		TransformManager.get().registerDomainObjects(allObjects);
		testGroupName = "modifySubjectsInSiteOfStudyOnly";
		PermissionsManager.get().setUser(user);
		// user's role (testDataCollectorRoleInSite's) is at site in study; studySubjectOtherStudySameSite
		// is at site too, but in a study user is no member of
		studyRole.getStudyPermissions().add(StudyPermission.MODIFY_SUBJECTS_IN_SITE);
		studyRole.getStudyPermissions().add(StudyPermission.VIEW_SUBJECTS_IN_SITE);
		studyRole.setStudy(study);
		study.setUsesSites(true);
		testCRUD(session, studySubjectOtherStudySameSite, false, true, true, true);
		assertEquals(String.join("\n", failures), 0, failures.size());
	}
}
