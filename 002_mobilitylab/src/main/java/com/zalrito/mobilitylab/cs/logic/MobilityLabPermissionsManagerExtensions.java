/*
 * Decides what the current user may read, write, create or delete among studies, sites, study
 * subjects, memberships, groups and users. It does this through static membership checks and many
 * nested rule classes that the framework's PermissionsManager looks up by rule name. Most checks
 * get the user from currentUser, compare entities through PermissionsProxyResolver, and scan
 * StudyMembership records for StudyPermission values. Creation rules read the creation parent from
 * LooseContext, and the assignment rule pushes that parent before it delegates to
 * PermissionsManager and pops it afterwards. The static flags ignoreRawObjectProvider and
 * evaluatingInServerContext are process-wide state that every check reads.
 */
package com.zalrito.mobilitylab.cs.logic;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.permissions.Permissible;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager.PermissionsExtensionForRule;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.LooseContext;

import com.zalrito.mobilitylab.cs.MobilityLabUtils;
import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.zalrito.mobilitylab.cs.persistent.HasStudySubject;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyPermission;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.cluster.ClusterRole;
import com.google.gwt.core.client.GWT;

import java.util.Objects;

/**
 * Holds the shared static helpers and the rule classes. Each rule's getRuleName string is the key
 * that ties it to the permission annotations on the domain classes.
 */
public class MobilityLabPermissionsManagerExtensions {
	/**
	 * Process-wide switch. When true, currentUser returns the PermissionsManager user as is and
	 * skips RawObjectProvider. Setting CONTEXT_IGNORE_RAW_OBJECT_PROVIDER in LooseContext has the
	 * same effect, but only for the current context.
	 */
	public static boolean ignoreRawObjectProvider;

	/**
	 * Prefixed with the class name so the key cannot collide with other LooseContext keys.
	 */
	public static final String CONTEXT_IGNORE_RAW_OBJECT_PROVIDER = MobilityLabPermissionsManagerExtensions.class.getName()
			+ ".CONTEXT_IGNORE_RAW_OBJECT_PROVIDER";

	/**
	 * An ExTreeResolver stored under this key replaces the default resolver used by
	 * objectIsExTreeAndInCreationAssignment.
	 */
	public static final String CONTEXT_EX_TREE_RESOLVER = MobilityLabPermissionsManagerExtensions.class.getName()
			+ ".CONTEXT_EX_TREE_RESOLVER";

	public static final transient String CONTEXT_ALLOW_WRITE_PASSWORD = MobilityLabPermissionsManagerExtensions.class
			.getName() + ".CONTEXT_ALLOW_WRITE_PASSWORD";
	/**
	 * When set in LooseContext, the study-subject read rule lets any child object of a subject be
	 * read without membership checks. The StudySubject itself is still checked.
	 */
	public static final String CONTEXT_STUDY_SUBJECT_CHILDREN_READABLE = MobilityLabPermissionsManagerExtensions.class
			.getName() + ".CONTEXT_STUDY_SUBJECT_CHILDREN_READABLE";

	/**
	 * When true, the creation rules for memberships, study objects and subjects permit every check
	 * that has no creation parent in LooseContext.
	 */
	public static boolean evaluatingInServerContext;

	/**
	 * The order matters: study-wide STUDY_ADMIN or MODIFY_SUBJECTS_ALL_SITES wins first. Without
	 * those, only a study that uses sites can grant, and only if the subject has a site. A study
	 * without sites therefore returns false once the study-wide checks fail.
	 */
	static Boolean canCreateStudyObjectForStudySubjectSubgraph(HasStudySubject creationParent) {
		// can create this type of study object if they have sibling permissions
		// (if the study subject has a site, then either the study subject
		// modifier, or its parent site subject modifier)
		if (creationParent.provideStudySubject() == null) {
			return false;
		}
		StudySubject studySubject = creationParent.provideStudySubject();
		if (studySubject.getStudy() == null) {
			return false;
		}
		if (hasStudyPermissions(creationParent.provideStudySubject().getStudy(), StudyPermission.STUDY_ADMIN)) {
			return true;
		}
		if (hasStudyPermissions(creationParent.provideStudySubject().getStudy(),
				StudyPermission.MODIFY_SUBJECTS_ALL_SITES)) {
			return true;
		}
		Site site = creationParent.provideStudySubject().getSite();
		if (creationParent.provideStudySubject().provideStudy().provideUsesSites()) {
			if (site == null) {
				return false;
			}
			if (hasStudySitePermission(studySubject.getStudy(), site, StudyPermission.MODIFY_SUBJECTS_IN_SITE)) {
				return true;
			}
			// The HOME_USER membership must match both the site and this exact subject. A home
			// user can therefore create objects only under their own subject record.
			if (hasStudySiteSubjectPermission(studySubject.getStudy(), site, studySubject,
					StudyPermission.HOME_USER)) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Reads the creation parent from LooseContext and casts it to Study, so the parent must be a
	 * Study. When the study uses sites, the granting membership must itself carry a site. For
	 * example, a STUDY_ADMIN membership with no site does not pass in a study that uses sites.
	 */
	static Boolean canCreateStudySubject() {
		Study study = (Study) LooseContext.get(PermissionsManager.CONTEXT_CREATION_PARENT);
		if (study == null) {
			return false;
		}
		if (study.usesSites()) {
			if (hasStudyPermissionWithSite(study, StudyPermission.MODIFY_SUBJECTS_IN_SITE,
					StudyPermission.STUDY_ADMIN, StudyPermission.MODIFY_SUBJECTS_ALL_SITES)) {
				return true;
			}
		} else {
			if (hasStudyPermissions(study, StudyPermission.STUDY_ADMIN, StudyPermission.MODIFY_SUBJECTS_ALL_SITES))
				return true;
		}
		return false;
	}

	/**
	 * Role checks come first, then per-study permissions. With a null study, hasStudyPermissions
	 * returns false, so only the admin, root or auditor roles can pass.
	 */
	public static boolean canExportStudyData(Study study) {
		if (PermissionsManager.get().isAdmin()) {
			return true;
		}
		if (PermissionsManager.get().isRoot()) {
			return true;
		}
		if (MobilityLabUtils.isAuditor()) {
			return true;
		}
		if (hasStudyPermissions(study, StudyPermission.STUDY_ADMIN)) {
			return true;
		}
		if (hasStudyPermissions(study, StudyPermission.EXPORT_STUDY_DATA)) {
			return true;
		}
		return false;
	}

	/**
	 * The same chain as export, except that auditors get no shortcut here.
	 */
	public static boolean canPrintStudyData(Study study) {
		if (PermissionsManager.get().isAdmin()) {
			return true;
		}
		if (PermissionsManager.get().isRoot()) {
			return true;
		}
		if (hasStudyPermissions(study, StudyPermission.STUDY_ADMIN)) {
			return true;
		}
		if (hasStudyPermissions(study, StudyPermission.PRINT_STUDY_DATA)) {
			return true;
		}
		return false;
	}

	/**
	 * Here user managers pass too, through isAdminOrUserManagerOrAuditor. The non-Suq variant
	 * below lets in admins and auditors but not user managers.
	 */
	public static boolean canViewTOReport(Study study) {
		if (isAdminOrUserManagerOrAuditor()) {
			return true;
		}
		if (PermissionsManager.get().isRoot()) {
			return true;
		}
		if (hasStudyPermissions(study, StudyPermission.STUDY_ADMIN)) {
			return true;
		}
		if (hasStudyPermissions(study, StudyPermission.VIEW_TO_REPORT)) {
			return true;
		}
		return false;
	}

	public static boolean canViewTOReportNonSuqData(Study study) {
		if (PermissionsManager.get().isAdmin() || MobilityLabUtils.isAuditor()) {
			return true;
		}
		if (PermissionsManager.get().isRoot()) {
			return true;
		}
		if (hasStudyPermissions(study, StudyPermission.STUDY_ADMIN)) {
			return true;
		}
		if (hasStudyPermissions(study, StudyPermission.VIEW_TO_REPORT)) {
			return true;
		}
		return false;
	}

	/**
	 * Casts the PermissionsManager user to MobilityLabUser. Unless bypassed, it passes the user
	 * through RawObjectProvider, whose default raw returns its argument. A registered subclass can
	 * hand back a different instance.
	 */
	static MobilityLabUser currentUser() {
		MobilityLabUser user = (MobilityLabUser) PermissionsManager.get().getUser();
		if (ignoreRawObjectProvider || LooseContext.is(CONTEXT_IGNORE_RAW_OBJECT_PROVIDER)) {
			return user;
		} else {
			return RawObjectProvider.get().raw(user);
		}
	}

	/**
	 * Both sides go through the registered resolver before Objects.equals. Two nulls therefore
	 * count as equal, so a null site matches memberships that have no site.
	 */
	private static boolean equalsWithProxyResolution(Entity o1, Entity o2) {
		if (Objects.equals(PermissionsProxyResolver.get().resolve(o1), PermissionsProxyResolver.get().resolve(o2))) {
			return true;
		}
		return false;
	}

	/**
	 * Compares with plain equals on each membership's study and does not use proxy resolution.
	 */
	static boolean hasAnyStudyPermissionForStudy(Study study) {
		return currentUser().provideStudyMemberships().stream().map(sm -> sm.getStudy()).filter(Objects::nonNull)
				.anyMatch(s -> s.equals(study));
	}

	/**
	 * True when any membership of the current user is on the given site and its hasPermission
	 * accepts the given permissions.
	 */
	static boolean hasSitePermissions(Site site, StudyPermission... permissions) {
		return currentUser().provideStudyMemberships().stream()
				.filter(sm -> equalsWithProxyResolution(site, sm.getSite()))
				.anyMatch(sm -> sm.hasPermission(permissions));
	}

	/**
	 * Walks every study the user has a membership in and checks each one through
	 * hasStudyPermissions. The result is true if any study grants the permission, whatever that
	 * study is.
	 */
	static boolean hasStudyPermission(StudyPermission permission) {
		return currentUser().provideStudyMemberships().stream().map(sm -> sm.getStudy()).filter(Objects::nonNull)
				.anyMatch(study -> hasStudyPermissions(study, permission));
	}

	/**
	 * Like hasStudyPermission, but only studies whose provideRefersToSite accepts the site are
	 * considered.
	 */
	static boolean hasStudyPermissionForSite(Site site, StudyPermission permission) {
		return currentUser().provideStudyMemberships().stream().map(sm -> sm.getStudy()).filter(Objects::nonNull)
				.filter(study -> study.provideRefersToSite(site))
				.anyMatch(study -> hasStudyPermissions(study, permission));
	}

	/**
	 * Scans the study's members for ones belonging to the current user and passes the whole
	 * permissions array to StudyMembership.hasPermission. currentUser is evaluated again for each
	 * member inside the filter. A null study gives false.
	 */
	static boolean hasStudyPermissions(Study study, StudyPermission... permissions) {
		return study == null ? false
				: study.provideMembers().stream()
						.filter(m -> m.getMobilityLabUser() != null
								&& equalsWithProxyResolution(m.getMobilityLabUser(), currentUser()))
						.anyMatch(sm -> sm.hasPermission(permissions));
	}

	/**
	 * Same as hasStudyPermissions, but only memberships that carry a site can grant.
	 */
	static boolean hasStudyPermissionWithSite(Study study, StudyPermission... permissions) {
		return study == null ? false
				: study.provideMembers().stream()
						.filter(m -> m.getMobilityLabUser() != null
								&& equalsWithProxyResolution(m.getMobilityLabUser(), currentUser()))
						.anyMatch(sm -> sm.getSite() != null && sm.hasPermission(permissions));
	}

	/**
	 * Narrows the current user's memberships in the study to those whose site resolves equal to
	 * the given site.
	 */
	static boolean hasStudySitePermission(Study study, Site site, StudyPermission... permissions) {
		return study == null ? false
				: study.provideMembers().stream()
						.filter(m -> m.getMobilityLabUser() != null
								&& equalsWithProxyResolution(m.getMobilityLabUser(), currentUser()))
						.filter(sm -> equalsWithProxyResolution(site, sm.getSite()))
						.anyMatch(sm -> sm.hasPermission(permissions));
	}

	/**
	 * Narrows further to memberships tied to the given subject as well. This is how the HOME_USER
	 * checks stay limited to the user's own subject.
	 */
	static boolean hasStudySiteSubjectPermission(Study study, Site site, StudySubject subject,
			StudyPermission... permissions) {
		return study == null ? false
				: study.provideMembers().stream()
						.filter(m -> m.getMobilityLabUser() != null
								&& equalsWithProxyResolution(m.getMobilityLabUser(), currentUser()))
						.filter(sm -> equalsWithProxyResolution(site, sm.getSite()))
						.filter(sm -> equalsWithProxyResolution(subject, sm.getStudySubject()))
						.anyMatch(sm -> sm.hasPermission(permissions));
	}

	public static boolean isAdmin() {
		return PermissionsManager.get().isAdmin();
	}

	public static boolean isAdminOrUserManagerOrAuditor() {
		if (PermissionsManager.get().isAdmin() || MobilityLabUtils.isUserManager() || MobilityLabUtils.isAuditor()) {
			return true;
		}
		return false;
	}

	/**
	 * String.matches must match the whole name. So "system", "anonymous" and "Administrators" are
	 * excluded, but a name like "systemUsers" is not. A null group gives false.
	 */
	static boolean nonSystemNonAdmin(MobilityLabGroup group) {
		// user manager can't write to system, anonymous or admin groups
		if (group != null && !group.getName().matches("system|anonymous|Administrators")) {
			return true;
		}
		return false;
	}

	/**
	 * A user qualifies only if not flagged as system and if no group returned by
	 * getReachableGroups is named exactly Administrators.
	 */
	static boolean nonSystemNonAdmin(MobilityLabUser user) {
		// excludes system users and members of the Administrators group
		if (!CommonUtils.bv(user.getSystem())
				&& !PermissionsManager.getReachableGroups(user).stream()
						.anyMatch(g -> g.getName().equals("Administrators"))) {
			return true;
		}
		return false;
	}

	/**
	 * Uses a resolver from LooseContext when one is present, otherwise a fresh default
	 * ExTreeResolver.
	 */
	private static Boolean objectIsExTreeAndInCreationAssignment(Object o) {
		ExTreeResolver resolver = new ExTreeResolver();
		if (LooseContext.has(CONTEXT_EX_TREE_RESOLVER)) {
			resolver = LooseContext.get(CONTEXT_EX_TREE_RESOLVER);
		}
		return resolver.objectIsExTreeAndInCreationAssignment(o);
	}

	/**
	 * The default test casts the object to Entity and answers true when its local id is non-zero.
	 * Replace it through CONTEXT_EX_TREE_RESOLVER.
	 */
	public static class ExTreeResolver {
		public Boolean objectIsExTreeAndInCreationAssignment(Object o) {
			if (((Entity) o).getLocalId() != 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Checks an assignment by asking whether the target's type could be created with o as its
	 * parent. It reads the create permission from the target class's ObjectPermissions annotation.
	 */
	public static class MobilityLabPmeRule_ASSIGNMENT_SIMULATES_CREATION
			extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_ASSIGNMENT_SIMULATES_CREATION";
		}

		@Override
		public Boolean isPermitted(Object o, Object assigningTo, Permissible p) {
			Permission createPermission = Reflections.at(assigningTo.getClass()).annotation(ObjectPermissions.class)
					.create();
			try {
				// The creation parent is pushed for the nested check only. The finally block pops
				// it so the context is restored even if the check throws.
				LooseContext.pushWithKey(PermissionsManager.CONTEXT_CREATION_PARENT, o);
				return PermissionsManager.get().isPermitted(assigningTo, createPermission);
			} finally {
				LooseContext.pop();
			}
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Admins and null groups pass. Others pass if they are a member, if the group belongs to a
	 * cluster role, or if they are a user manager and the group is not Administrators.
	 */
	public static class MobilityLabPmeRule_GROUP_READ extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_GROUP_READ";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			MobilityLabGroup group = (MobilityLabGroup) o;
			if (group != null && !PermissionsManager.get().isAdmin()) {
				if (PermissionsManager.get().isMemberOfGroup(group.getGroupName())) {
					return true;
				}
				if (ClusterRole.forGroup(group) != null) {
					return true;
				}
				if (MobilityLabUtils.isUserManager()) {
					return !group.getName().equals("Administrators");
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * Only root bypasses this rule. For cluster groups ClusterRole.canModifyClusterGroup alone
	 * decides, even for admins, because that check comes before the admin check.
	 */
	public static class MobilityLabPmeRule_GROUP_WRITE extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_GROUP_WRITE";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			MobilityLabGroup group = (MobilityLabGroup) o;
			if (group != null && !PermissionsManager.get().isRoot()) {
				if (group.provideIsClusterGroup()) {
					return ClusterRole.canModifyClusterGroup(group);
				}
				if (PermissionsManager.get().isAdmin()) {
					return true;
				}
				if (MobilityLabUtils.isUserManager()) {
					return nonSystemNonAdmin(group);
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * Grants every check, whatever the object or user.
	 */
	public static class MobilityLabPmeRule_READ_DEVICE_ALLOCATIONS extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "READ_DEVICE_ALLOCATION_INFORMATION";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			return true;
		}
	}

	/**
	 * Only admins and auditors may run these actions.
	 */
	public static class MobilityLabPmeRule_RULE_AUDITOR_STUDY_ACTION extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_AUDITOR_STUDY_ACTION";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (!PermissionsManager.get().isAdmin() && !MobilityLabUtils.isAuditor()) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Permitted exactly when the user could modify the group of the cluster user administrator
	 * role.
	 */
	public static class MobilityLabPmeRule_RULE_IMPORT_CLUSTER_ROLES_DATA_ACTION extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_IMPORT_CLUSTER_ROLES_DATA_ACTION";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			return ClusterRole.canModifyClusterGroup(ClusterRole.CLUSTER_USER_ADMINISTRATOR.group());
		}
	}

	/**
	 * Only user managers and admins pass.
	 */
	public static class MobilityLabPmeRule_RULE_IMPORT_USER_DATA_ACTION extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_IMPORT_USER_DATA_ACTION";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (!MobilityLabUtils.isUserManager() && !PermissionsManager.get().isAdmin()) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Only auditors and admins pass.
	 */
	public static class MobilityLabPmeRule_RULE_SEARCH_AUDIT_LOGS extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_SEARCH_AUDIT_LOGS";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (!MobilityLabUtils.isAuditor() && !PermissionsManager.get().isAdmin()) {
				return false;
			}
			return true;
		}
	}

	/**
	 * A null object passes. A non-null entity passes only once its domain reports that it was
	 * persisted.
	 */
	public static class MobilityLabPmeRule_RULE_WAS_PERSISTED extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_WAS_PERSISTED";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			Entity entity = (Entity) o;
			if (entity != null && !entity.domain().wasPersisted()) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Deleted sites are refused before any role check, so even admins cannot read them. Otherwise
	 * a user passes with any membership on the site, VIEW_SUBJECTS_ALL_SITES in a study that
	 * refers to the site, or STUDY_ADMIN in any study at all.
	 */
	public static class MobilityLabPmeRule_SITE_READ extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_SITE_READ";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (o == null) {
				return false;
			}
			Site site = (Site) o;
			if (site.provideDeleted()) {
				return false;
			}
			if (isAdminOrUserManagerOrAuditor()) {
				return true;
			}
			if (currentUser().provideStudyMemberships().stream()
					.anyMatch(sm -> equalsWithProxyResolution(site, sm.getSite()))) {
				return true;
			}
			if (hasStudyPermissionForSite(site, StudyPermission.VIEW_SUBJECTS_ALL_SITES)) {
				return true;
			}
			if (hasStudyPermission(StudyPermission.STUDY_ADMIN)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Only admins may write, and only to a site that is not deleted.
	 */
	public static class MobilityLabPmeRule_SITE_WRITE extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_SITE_WRITE";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (o == null) {
				return false;
			}
			Site site = (Site) o;
			if (site.provideDeleted()) {
				return false;
			}
			if (isAdmin()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Denies already-deleted studies first, then admits admins and that study's own STUDY_ADMIN
	 * members.
	 */
	public static class MobilityLabPmeRule_STUDY_DELETE extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_STUDY_DELETE";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			Study study = (Study) o;
			if (study == null) {
				return false;
			}
			if (study.provideDeleted()) {
				return false;
			}
			if (isAdmin()) {
				return true;
			}
			if (hasStudyPermissions(study, StudyPermission.STUDY_ADMIN)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * The creation parent must implement HasStudy. With no parent and no server shortcut, the
	 * study is null and hasStudyPermissions fails, so only user managers pass.
	 */
	public static class MobilityLabPmeRule_STUDY_MEMBERSHIP_CREATE extends PermissionsExtensionForRule
			implements RequiresContextCreationParentRule {
		@Override
		public String getRuleName() {
			return "RULE_STUDY_MEMBERSHIP_CREATE";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (evaluatingInServerContext && !LooseContext.has(PermissionsManager.CONTEXT_CREATION_PARENT)) {
				return true;
			}
			Study study = !LooseContext.has(PermissionsManager.CONTEXT_CREATION_PARENT) ? null
					: ((HasStudy) LooseContext.get(PermissionsManager.CONTEXT_CREATION_PARENT)).provideStudy();
			if (hasStudyPermissions(study, StudyPermission.STUDY_ADMIN) || MobilityLabUtils.isUserManager()) {
				return true;
			} else {
				// A MODIFY_SUBJECTS_IN_SITE membership on any site of the study is enough here.
				// The site is not compared.
				if (hasStudyPermissions(study, StudyPermission.MODIFY_SUBJECTS_IN_SITE)) {
					return true;
				}
				return false;
			}
		}
	}

	public static class MobilityLabPmeRule_STUDY_MEMBERSHIP_READ extends PermissionsExtensionForRule {
		/**
		 * True only for a membership that carries PERFORM_SITE_VALIDATION_SEQUENCE and belongs to
		 * someone other than the current user.
		 */
		static boolean isInvisibleSiteUserQualificationMembership(StudyMembership membership) {
			boolean qualificationMembership = membership.hasPermission(StudyPermission.PERFORM_SITE_VALIDATION_SEQUENCE);
			if (!qualificationMembership) {
				return false;
			}
			if (equalsWithProxyResolution(currentUser(), membership.getMobilityLabUser())) {
				return false;
			}
			return true;
		}

		@Override
		public String getRuleName() {
			return "RULE_STUDY_MEMBERSHIP_READ";
		}

		/**
		 * For a membership with a study, passes study admins of that study, user managers, or the
		 * membership's own user.
		 */
		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (o == null) {
				return false;
			}
			StudyMembership membership = (StudyMembership) o;
			Study study = membership.getStudy();
			if (membership.getStudy() == null) {
				// TODO - check if this is a sufficient check to make sure it is
				// not being edited
				boolean permitted = objectIsExTreeAndInCreationAssignment(o);
				if (!permitted) {
					return true;
				}
				// memberships without a study are readable by default
				return true;
			}
			if (hasStudyPermissions(study, StudyPermission.STUDY_ADMIN) || MobilityLabUtils.isUserManager()) {
				return true;
			} else {
				if (equalsWithProxyResolution(currentUser(), membership.getMobilityLabUser())) {
					return true;
				}
				return false;
			}
		}
	}

	/**
	 * Memberships that still lack a study or a user take the creation-assignment path. Complete
	 * ones need STUDY_ADMIN, user-manager status, or MODIFY_SUBJECTS_IN_SITE on the membership's
	 * study.
	 */
	public static class MobilityLabPmeRule_STUDY_MEMBERSHIP_WRITE extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_STUDY_MEMBERSHIP_WRITE";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			StudyMembership studyMembership = (StudyMembership) o;
			if (studyMembership == null) {
				return false;
			}
			if (studyMembership.getStudy() == null || studyMembership.getMobilityLabUser() == null) {
				boolean permitted = objectIsExTreeAndInCreationAssignment(o);
				if (!permitted) {
					return true;
				}
				return true;
			}
			if (hasStudyPermissions(studyMembership.getStudy(), StudyPermission.STUDY_ADMIN)
					|| MobilityLabUtils.isUserManager()) {
				return true;
			} else {
				if (hasStudyPermissions(studyMembership.getStudy(), StudyPermission.MODIFY_SUBJECTS_IN_SITE)) {
					return true;
				}
				return false;
			}
		}
	}

	/**
	 * The creation parent is cast to HasStudySubject, and all further decisions go to
	 * canCreateStudyObjectForStudySubjectSubgraph.
	 */
	public static class MobilityLabPmeRule_STUDY_OBJECTS_CREATE extends PermissionsExtensionForRule
			implements RequiresContextCreationParentRule {
		@Override
		public String getRuleName() {
			return "RULE_STUDY_SUBJECT_OBJECTS_CREATE";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (evaluatingInServerContext && !LooseContext.has(PermissionsManager.CONTEXT_CREATION_PARENT)) {
				return true;
			}
			HasStudySubject creationParent = (HasStudySubject) LooseContext
					.get(PermissionsManager.CONTEXT_CREATION_PARENT);
			if (creationParent == null) {
				return false;
			}
			return canCreateStudyObjectForStudySubjectSubgraph(creationParent);
		}
	}

	/**
	 * Admins, user managers and auditors pass before the deleted check, so they can still read
	 * deleted studies. Other users need a membership in a study that is not deleted. The size
	 * check skips hasMembership when there are no members.
	 */
	public static class MobilityLabPmeRule_STUDY_READ extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_STUDY_READ";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			HasStudy object = (HasStudy) o;
			if (object == null) {
				return false;
			}
			Study study = object.provideStudy();
			if (study == null) {
				boolean permitted = objectIsExTreeAndInCreationAssignment(o);
				if (!permitted) {
					return true;
				}
				// Study can be read (by default, without root requirements)
				return true;
			}
			if (isAdminOrUserManagerOrAuditor()) {
				return true;
			} else if (study.provideDeleted()) {
				return false;
			} else if (study.provideMembers().size() > 0 && study.hasMembership(currentUser())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Admins and auditors pass before the null check, so for them even a null object is permitted.
	 * Other users pass through study-wide, then site-level, then own-subject checks.
	 */
	public static class MobilityLabPmeRule_STUDY_SUBJECT_OBJECTS_READ extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_STUDY_SUBJECT_OBJECTS_READ";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (isAdmin()) {
				return true;
			} else if (MobilityLabUtils.isAuditor()) {
				return true;
			}
			HasStudySubject object = (HasStudySubject) o;
			if (object == null) {
				return false;
			}
			if (!(object instanceof StudySubject)
					&& LooseContext.is(CONTEXT_STUDY_SUBJECT_CHILDREN_READABLE)) {
				return true;
			}
			// TODO - check read on study subject
			StudySubject studySubject = object.provideStudySubject();
			if (studySubject == null) {
				boolean permitted = objectIsExTreeAndInCreationAssignment(o);
				if (!permitted) {
					return true;
				}
				return true;
			} else {
				// Any one of these study-wide permissions grants reading a subject at every site.
				if (hasStudyPermissions(studySubject.getStudy(), StudyPermission.VIEW_SUBJECTS_ALL_SITES,
						StudyPermission.MODIFY_SUBJECTS_ALL_SITES, StudyPermission.STUDY_ADMIN)) {
					return true;
				}
				Site site = studySubject.getSite();
				Study study = studySubject.provideStudy();
				// A subject whose provideStudy is null is readable, even though the study-wide
				// check above found no permission.
				if (study == null) {
					return true;
				}
				// In a study with sites, a user with VIEW_SUBJECTS_IN_SITE only on site B cannot
				// read a subject at site A. Studies without sites give false once the study-wide
				// checks fail.
				if (study.provideUsesSites()) {
					if (site == null) {
						return false;
					}
					if (hasStudySitePermission(studySubject.getStudy(), site, StudyPermission.VIEW_SUBJECTS_IN_SITE,
							StudyPermission.MODIFY_SUBJECTS_IN_SITE)) {
						return true;
					}
					if (hasStudySiteSubjectPermission(studySubject.getStudy(), site, studySubject,
							StudyPermission.HOME_USER)) {
						return true;
					}
				} else {
					return false;
				}
			}
			return false;
		}
	}

	public static class MobilityLabPmeRule_STUDY_SUBJECT_OBJECTS_WRITE extends PermissionsExtensionForRule {
		/**
		 * For a subject without a study, the creation test decides. A zero local id passes only
		 * when not running as GWT client code.
		 */
		private Boolean checkPermitted(Object o, Permissible p, StudySubject subject) {
			if (subject == null) {
				return false;
			}
			if (subject.getStudy() == null) {
				boolean permitted = objectIsExTreeAndInCreationAssignment(o);
				if (!permitted) {
					// only permitted server-side
					return !GWT.isClient();
				}
				return true;
			}
			if (hasStudyPermissions(subject.getStudy(), StudyPermission.STUDY_ADMIN)) {
				return true;
			}
			if (hasStudyPermissions(subject.getStudy(), StudyPermission.MODIFY_SUBJECTS_ALL_SITES)) {
				return true;
			}
			Site site = subject.getSite();
			if (subject.provideStudy().provideUsesSites()) {
				// without a site, only the study-wide permissions above apply
				if (site != null) {
					if (hasStudySitePermission(subject.getStudy(), site, StudyPermission.MODIFY_SUBJECTS_IN_SITE)) {
						return true;
					}
					if (hasStudySiteSubjectPermission(subject.getStudy(), site, subject,
							StudyPermission.HOME_USER)) {
						return true;
					}
				}
			}
			// The admin check comes last, so admins still pass after every membership check has
			// failed.
			if (isAdmin()) {
				return true;
			}
			return false;
		}

		@Override
		public String getRuleName() {
			return "RULE_STUDY_SUBJECT_OBJECTS_WRITE";
		}

		@Override
		public Boolean isPermitted(Object o, Object assigningTo, Permissible p) {
			StudySubject subject = null;
			HasStudySubject object = (HasStudySubject) o;
			if (object == null) {
				return false;
			}
			subject = object.provideStudySubject();
			if (subject == null && assigningTo == null) {
				boolean permitted = objectIsExTreeAndInCreationAssignment(o);
				if (!permitted) {
					// only permitted server-side
					return !GWT.isClient();
				}
				return true;
			}
			return checkPermitted(o, p, subject);
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			return isPermitted(o, null, p);
		}
	}

	public static class MobilityLabPmeRule_STUDY_SUBJECTS_CREATE extends PermissionsExtensionForRule
			implements RequiresContextCreationParentRule {
		@Override
		public String getRuleName() {
			return "RULE_STUDY_SUBJECTS_CREATE";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (evaluatingInServerContext && !LooseContext.has(PermissionsManager.CONTEXT_CREATION_PARENT)) {
				return true;
			}
			return canCreateStudySubject();
		}
	}

	public static class MobilityLabPmeRule_STUDY_SUBJECTS_WRITE extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_STUDY_SUBJECTS_WRITE";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			Study study = (Study) o;
			if (hasStudyPermissions(study, StudyPermission.STUDY_ADMIN, StudyPermission.MODIFY_SUBJECTS_IN_SITE,
					StudyPermission.MODIFY_SUBJECTS_ALL_SITES)) {
				return true;
			}
			return false;
		}
	}

	public static class MobilityLabPmeRule_STUDY_WRITE extends PermissionsExtensionForRule
			implements RequiresContextCreationParentRule {
		@Override
		public String getRuleName() {
			return "RULE_STUDY_WRITE";
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			HasStudy object = (HasStudy) o;
			if (object == null) {
				return false;
			}
			Study study = object.provideStudy();
			if (study == null) {
				// maybe a creation task?
				object = (HasStudy) LooseContext.get(PermissionsManager.CONTEXT_CREATION_PARENT);
				if (object == null) {
					boolean permitted = objectIsExTreeAndInCreationAssignment(o);
					if (!permitted) {
						return true;
					}
					return true;
				}
				study = object.provideStudy();
				if (study == null) {
					return false;
				}
			}
			if (study.provideDeleted()) {
				return false;
			}
			if (isAdmin()) {
				return true;
			}
			if (hasStudyPermissions(study, StudyPermission.STUDY_ADMIN)) {
				return true;
			}
			return false;
		}
	}

	public static class MobilityLabPmeRule_USER_CREATE extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_USER_CREATE";
		}

		/**
		 * Only user managers and admins pass.
		 */
		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if (!MobilityLabUtils.isUserManager() && !PermissionsManager.get().isAdmin()) {
				return false;
			}
			return true;
		}
	}

	public static class MobilityLabPmeRule_USER_READ extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_USER_READ";
		}

		/**
		 * Admins and null users pass. System users can be read by anyone. User managers can read
		 * non-system users outside Administrators, and everyone else can read only themselves.
		 */
		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			MobilityLabUser user = (MobilityLabUser) o;
			if (user != null && !PermissionsManager.get().isAdmin()) {
				if (CommonUtils.bv(user.getSystem())) {
					return true;
				} else if (MobilityLabUtils.isUserManager()) {
					return nonSystemNonAdmin(user);
				} else if (user.equals(currentUser())) {
					return true;
				} else {
					return false;
				}
			}
			return true;
		}
	}

	public static class MobilityLabPmeRule_USER_WRITE extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_USER_WRITE";
		}

		/**
		 * Non-admins can never write system users. User managers can write the same users they can
		 * read, and nobody else can write any.
		 */
		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			MobilityLabUser user = (MobilityLabUser) o;
			if (user != null && !PermissionsManager.get().isAdmin()) {
				if (CommonUtils.bv(user.getSystem())) {
					return false;
				}
				if (MobilityLabUtils.isUserManager()) {
					return nonSystemNonAdmin(user);
				}
				return false;
			}
			return true;
		}
	}

	public static class MobilityLabPmeRule_USER_WRITE_PASSWORD extends PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return "RULE_USER_WRITE_PASSWORD";
		}

		/**
		 * Permitted only while the user has no password set.
		 */
		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			if ((((MobilityLabUser) o).getPassword()) == null) {
				return true;
			}
			return false;
		}
	}

	@Reflected
	@Registration.Singleton
	public static class PermissionsProxyResolver {
		private static PermissionsProxyResolver instance;

		public static synchronized PermissionsProxyResolver get() {
			if (instance == null) {
				instance = Registry.impl(PermissionsProxyResolver.class);
			}
			return instance;
		}

		public Entity resolve(Entity o) {
			return o;
		}
	}

	@Reflected
	@Registration.Singleton
	public static class RawObjectProvider {
		static RawObjectProvider singleton;

		public static RawObjectProvider get() {
			return Registry.impl(RawObjectProvider.class);
		}

		public <T extends Entity> T raw(T t) {
			return t;
		}
	}
}
