/*
 * Declares permission rule names and PermissionsExtensionForRule subclasses that answer them for
 * cluster entities. Most rules pass only when the current user is in a ClusterRole group. The
 * study-level rules first try cluster roles. Failing that, they evaluate a local study rule inside
 * ClusterDomainUserSupport's translated permissions, wrapping the check in a Supplier so it runs
 * in that context rather than the caller's. RolePermission is a chainable value holding a role
 * name at instance or study scope, optionally narrowed to one site; listRoles builds a list of
 * them for one study.
 */
package com.zalrito.mobilitylab.cs.persistent.cluster;

import cc.alcina.framework.common.client.logic.permissions.Permissible;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.mobilitylab.cs.MobilityLabUtils;
import com.zalrito.mobilitylab.cs.cluster.ClusterStudy;
import com.zalrito.mobilitylab.cs.logic.MobilityLabPermissionsManagerExtensions;
import com.zalrito.mobilitylab.cs.persistent.GssoIdData;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.google.common.base.Preconditions;
import com.google.gwt.core.client.GWT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public class ClusterPermissions {
	public static final String RULE_VIEW_TRIAL_OVERSIGHT_ACTION = "RULE_VIEW_TRIAL_OVERSIGHT_ACTION";

	public static final String RULE_VIEW_CLUSTER_PLACE = "RULE_VIEW_CLUSTER_PLACE";

	public static final String RULE_VIEW_INTERNAL_PROPERTIES = "RULE_VIEW_INTERNAL_PROPERTIES";

	public static final String RULE_SEARCH_CLUSTER_STUDIES = "RULE_SEARCH_CLUSTER_STUDIES";

	/**
	 * Holds the same string as RULE_SEARCH_CLUSTER_STUDIES, so a check by either name matches the
	 * same rule.
	 */
	public static final String RULE_SEARCH_CLUSTER_ENTITIES = RULE_SEARCH_CLUSTER_STUDIES;

	public static final String RULE_READ_CLUSTER_STUDY = "RULE_READ_CLUSTER_STUDY";

	public static final String RULE_READ_CLUSTER_SITE = "RULE_READ_CLUSTER_SITE";

	public static final String RULE_READ_CLUSTER_MODEL = "RULE_READ_CLUSTER_MODEL";

	/**
	 * The enum gives the scope a role applies at; the code here only ever creates INSTANCE and
	 * STUDY entries, and a STUDY entry with a site is limited to that site.
	 */
	public static class RolePermission {
		public enum Type {
			CLUSTER, INSTANCE, STUDY, SITE
		}

		Type type;

		private String roleName;

		ClusterStudy study;

		Site site;

		/**
		 * Derives the role name from the enum constant's friendly form.
		 */
		public RolePermission(Type type, Enum e) {
			this(type, Ax.friendly(e));
		}

		public RolePermission(Type type, String roleName) {
			this.type = type;
			this.roleName = roleName;
		}

		public String getRoleName() {
			return this.roleName;
		}

		public Site getSite() {
			return this.site;
		}

		public ClusterStudy getStudy() {
			return this.study;
		}

		public Type getType() {
			return type;
		}

		@Override
		public String toString() {
			return Ax.format("%s - %s - %s", this.roleName, this.study,
					this.site);
		}

		/**
		 * Sets the field on this instance and returns it, so chained calls change one object
		 * rather than copying it.
		 */
		public RolePermission withSite(Site site) {
			this.site = site;
			return this;
		}

		public RolePermission withStudy(ClusterStudy study) {
			this.study = study;
			return this;
		}
	}

	public static class MobilityLabPmeRule_RULE_READ_CLUSTER_MODEL
			extends PermissionsManager.PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return RULE_READ_CLUSTER_MODEL;
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			return ClusterRole.CLUSTER_ADMINISTRATOR.currentUserHas();
		}
	}

	public static class MobilityLabPmeRule_RULE_READ_CLUSTER_STUDY
			extends PermissionsManager.PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return RULE_READ_CLUSTER_STUDY;
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			// Cluster administrators and cluster users may read any study without a per-study
			// check.
			if (ClusterRole.currentUserHasRoles(ClusterRole.CLUSTER_ADMINISTRATOR,
					ClusterRole.CLUSTER_USER)) {
				return true;
			}
			// Any non-null object other than a ClusterStudy fails this cast with
			// ClassCastException.
			ClusterStudy study = (ClusterStudy) o;
			// Deferred in a Supplier so the local study-read rule runs only once the translated
			// domain permissions are in place.
			Supplier<Boolean> evaluateRule = () -> new MobilityLabPermissionsManagerExtensions.MobilityLabPmeRule_STUDY_READ()
					.isPermitted(study.entity(), null);
			return ClusterDomainUserSupport.get()
					.callWithTranslatedDomainPermissions(study, evaluateRule,
							false);
		}

		/*
		 * Note, this should be called only in the module context associated with the
		 * user being tested (e.g. probably *not* global context ... since the users are
		 * local users
		 */
		List<RolePermission> listInstanceRoles(ClusterStudy clusterStudy) {
			// Adds one INSTANCE entry for each local admin, user-manager or auditor group the user
			// belongs to. It then adds one STUDY entry per membership in this study. For example,
			// a user in Administrators and Auditors with a single all-sites membership gets three
			// entries.
			List<RolePermission> result = new ArrayList<>();
			MobilityLabUser user = MobilityLabUser.current();
			if (PermissionsManager.get().isMemberOfGroup("Administrators")) {
				result.add(new RolePermission(RolePermission.Type.INSTANCE,
						"Administrator").withStudy(clusterStudy));
			}
			if (PermissionsManager.get().isMemberOfGroup("User Managers")) {
				result.add(new RolePermission(RolePermission.Type.INSTANCE,
						"User Manager").withStudy(clusterStudy));
			}
			if (PermissionsManager.get().isMemberOfGroup("Auditors")) {
				result.add(new RolePermission(RolePermission.Type.INSTANCE,
						"Auditor").withStudy(clusterStudy));
			}
			Study study = clusterStudy.entity();
			user.provideStudyMemberships().stream()
					.filter(m -> Objects.equals(m.getStudy(), study))
					.forEach(m -> {
						// Viewing all sites takes precedence over site scope; a role that allows
						// neither adds nothing.
						if (m.getStudyRole().provideCanViewAllSites()) {
							result.add(new RolePermission(
									RolePermission.Type.STUDY,
									m.getStudyRole().getName())
											.withStudy(clusterStudy));
						} else if (m.getStudyRole().provideCanViewSite()) {
							result.add(new RolePermission(
									RolePermission.Type.STUDY,
									m.getStudyRole().getName())
											.withStudy(clusterStudy)
											.withSite(m.getSite()));
						}
					});
			return result;
		}

		public List<RolePermission> listRoles(ClusterStudy study,
				GssoIdData gssoIdData) {
			List<RolePermission> result = new ArrayList<>();
			// Runs the instance-role listing under translated permissions for the given
			// GssoIdData, passing an empty list as the third argument.
			List<RolePermission> instancePermissions = ClusterDomainUserSupport
					.get().callWithTranslatedDomainPermissions(study,
							() -> listInstanceRoles(study),
							Collections.emptyList(), gssoIdData);
			// Copying into a fresh ArrayList gives the caller its own mutable list.
			result.addAll(instancePermissions);
			return result;
		}
	}

	public static class MobilityLabPmeRule_RULE_SEARCH_CLUSTER_ENTITIES
			extends PermissionsManager.PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return RULE_SEARCH_CLUSTER_STUDIES;
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			return ClusterRole.CLUSTER_ADMINISTRATOR.currentUserHas();
		}
	}

	public static class MobilityLabPmeRule_RULE_SEARCH_CLUSTER_STUDIES
			extends PermissionsManager.PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return RULE_SEARCH_CLUSTER_STUDIES;
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			// Permits every caller and object unconditionally.
			return true;
		}
	}

	public static class MobilityLabPmeRule_RULE_VIEW_CLUSTER_PLACE
			extends PermissionsManager.PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return RULE_VIEW_CLUSTER_PLACE;
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			return ClusterRole.CLUSTER_ADMINISTRATOR.currentUserHas();
		}
	}

	public static class MobilityLabPmeRule_RULE_VIEW_INSTANCE_PROPERTY
			extends PermissionsManager.PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return RULE_VIEW_INTERNAL_PROPERTIES;
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			return ClusterRole.CLUSTER_ADMINISTRATOR.currentUserHas();
		}
	}

	public static class MobilityLabPmeRule_RULE_VIEW_TRIAL_OVERSIGHT_ACTION
			extends PermissionsManager.PermissionsExtensionForRule {
		@Override
		public String getRuleName() {
			return RULE_VIEW_TRIAL_OVERSIGHT_ACTION;
		}

		@Override
		public Boolean isPermitted(Object o, Permissible p) {
			// Only null or a ClusterStudy is accepted; anything else throws
			// IllegalArgumentException.
			Preconditions.checkArgument(o == null || o instanceof ClusterStudy);
			if (o instanceof ClusterStudy) {
				ClusterStudy study = (ClusterStudy) o;
				// On the client the result comes from a permission already evaluated and stored on
				// the study under this rule name. The server instead recomputes it through
				// canViewTOReport under translated permissions.
				if (GWT.isClient()) {
					return study.provideEvaluatedPermission(getRuleName());
				} else {
					Supplier<Boolean> evaluateRule = () -> {
						return MobilityLabPermissionsManagerExtensions
								.canViewTOReport(study.entity());
					};
					return ClusterDomainUserSupport.get()
							.callWithTranslatedDomainPermissions(study,
									evaluateRule, false);
				}
			}
			// With no study given, local user managers, admins and auditors are permitted.
			return (MobilityLabUtils.isUserManager()
					|| PermissionsManager.get().isAdmin()
					|| MobilityLabUtils.isAuditor());
		}
	}
}
