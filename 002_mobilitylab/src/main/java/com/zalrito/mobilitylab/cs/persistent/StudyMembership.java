/*
 * Persists one user's membership in a study, optionally narrowed to a site and a study subject,
 * with a study role whose permission set decides what hasPermission grants. The study, user and
 * subject getters are marked as owner properties, and the membership counts as deleted when its
 * study or user is deleted. setStudy fires its change and then, on the client only, clears the
 * role whenever the study reference changes. StudyRoleCurrentStudyOnly complements this by
 * accepting only roles whose study equals the membership's. generateJsonMap nests the user, site,
 * role and subject maps and refers to the study only by id and local id.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.gwittir.validator.NotNullValidator;
import cc.alcina.framework.common.client.logic.domain.HasLogicalParent;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.HasOwner;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.AssignmentPermission;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.DomainProperty;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.gwt.client.gwittir.RequiresContextBindable;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.widget.BoundSuggestOracleResponseType;

import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.persistent.validator.RequiredIfUsingSitesValidator;
import com.zalrito.mobilitylab.cs.persistent.validator.StudyMembershipValidator;
import com.google.gwt.core.client.GWT;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A class to represent the association between a mobility lab user and a study.
 * The study membership defines a role for a mobility lab user within the study.
 */
@Entity
@Bean
@Table(name = "study_membership")
@ObjectActions(value = { @Action(actionClass = ViewAction.class), @Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class), @Action(actionClass = DeleteAction.class) })
@SequenceGenerator(name = "study_membership_id_seq", sequenceName = "study_membership_id_seq", allocationSize = 1)
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_MEMBERSHIP_CREATE"), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_MEMBERSHIP_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_MEMBERSHIP_WRITE"), delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_MEMBERSHIP_WRITE"))
@Validator(StudyMembershipValidator.class)
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
public class StudyMembership extends MxEntity
		implements Comparable<StudyMembership>, HasStudy, HasOwner, BoundSuggestOracleResponseType.BoundSuggestOracleModel, SearchResult, HasLogicalParent {
	// Filters candidate roles to those of the bound membership's study. setBindable must be called
	// before test, because test reads studyMembership without a null check. Objects.equals also
	// matches when both studies are null, so a membership without a study accepts roles that have
	// no study.
	@Reflected
	public static class StudyRoleCurrentStudyOnly implements Predicate<StudyRole>, RequiresContextBindable<StudyMembership> {
		private StudyMembership studyMembership;

		@Override
		public void setBindable(StudyMembership studyMembership) {
			this.studyMembership = studyMembership;
		}

		@Override
		public boolean test(StudyRole o) {
			Study study = studyMembership.provideStudy();
			return Objects.equals(study, o.provideStudy());
		}
	}

	// Deprecated; a membership's role is carried by the StudyRole field below, not by this enum.
	@Reflected
	@Deprecated
	public enum StudyMembershipRole {
		ADMIN, USER, OBSERVER;
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// Lookup
	//
	///////////////////////////////////////////////////////////////////////////////

	public static StudyMembership byId(long id) {
		return Domain.find(StudyMembership.class, id);
	}

	public static StudyMembership create() {
		return (StudyMembership) Domain.create(StudyMembership.class);
	}

	public static Stream<StudyMembership> stream() {
		return Domain.stream(StudyMembership.class);
	}

	// Deprecated; hasPermission checks StudyPermission values on the role instead.
	@Reflected
	@Deprecated
	public enum StudyMembershipRule {
		PHI, ADD_USERS;
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// Members
	//
	///////////////////////////////////////////////////////////////////////////////

	private Study study;

	// Required by NotNullValidator and marked as an owner property; a null user makes displayName
	// return "Unassigned" and provideIsInvalid return true.
	private MobilityLabUser mobilityLabUser;

	// May be null, in which case hasPermission denies everything; whether it is required is left
	// to RequiredIfUsingSitesValidator rather than a plain not-null check.
	private StudyRole studyRole;

	// Optional; when set, it becomes the logical parent ahead of the user and is exported in full.
	private StudySubject studySubject;

	// Optional; when present, it is exported through Site.generateJsonMap.
	private Site site;

	// Drawn from study_membership_id_seq with allocationSize 1, so each insert takes its own
	// sequence value; setId writes it without a property change.
	protected volatile long id = 0l;

	///////////////////////////////////////////////////////////////////////////////
	//
	// Methods
	//
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public int compareTo(StudyMembership o) {
		// A null argument sorts before this membership (the result is 1). Otherwise display names
		// are compared ignoring case, so "alice" sorts ahead of "Bob", and all unassigned
		// memberships tie as "Unassigned".
		if (o == null) {
			return 1;
		}
		return displayName().compareToIgnoreCase(o.displayName());
	}

	@Override
	public String displayName() {
		if (mobilityLabUser == null) {
			return "Unassigned";
		}
		return mobilityLabUser.displayName();
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// Methods: Import/Export
	//
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Generates a map representation of this study membership to be exported to
	 * JSON.
	 * 
	 * @return a JSON map of this object
	 */
	public Map<String, Object> generateJsonMap() {
		// Null associations are left out of the map, except studySubject, which is always written
		// and is null when no subject is set.
		Map<String, Object> jsonMap = new HashMap<>();

		jsonMap.put("id", id);
		jsonMap.put("localId", TransformManager.get().getLocalIdForClientInstance(this.domainIdentity()));

		if (mobilityLabUser != null) {
			jsonMap.put("mobilityLabUser", mobilityLabUser.generateJsonMap());
		}

		if (site != null) {
			jsonMap.put("site", site.generateJsonMap());
		}

		if (studyRole != null) {
			jsonMap.put("role", studyRole.generateJsonMap());
		}

		// The study is referenced only by id and local id, not nested like the user, site and
		// role.
		if (study != null) {
			jsonMap.put("studyId", study.getId());
			jsonMap.put("studyLocalId", study.getLocalId());
		}

		if (studySubject != null) {
			// The subject export uses options that include metrics in metadata and include
			// incomplete trials, with false passed as the first generateJsonMap argument.
			ExportContentDefinition.ExportOptions exportOptions = new ExportContentDefinition.ExportOptions();
			exportOptions.setIncludeMetricsInMetadata(true);
			exportOptions.setIncludeIncompleteTrials(true);
			jsonMap.put("studySubject", studySubject.generateJsonMap(false, exportOptions));
		} else {
			jsonMap.put("studySubject", null);
		}

		return jsonMap;
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	// Accessors: Getters
	//
	////////////////////////////////////////////////////////////////////////////////

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "study_membership_id_seq")
	@Display(name = "Id", orderingHint = -1)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_ANY))
	@Custom(customiserClass = ModelPlaceCustomiser.class)
	public long getId() {
		return this.id;
	}

	@Display(name = "User", orderingHint = 5)
	@ManyToOne(fetch = FetchType.LAZY)
	@Validator(NotNullValidator.class)
	@Association(implementationClass = MobilityLabUser.class, propertyName = "studyMemberships")
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	@DomainProperty(owner = true)
	public MobilityLabUser getMobilityLabUser() {
		return mobilityLabUser;
	}

	// Transient, so owner is not mapped to a column; it reads through to the user, making the
	// member the owner for HasOwner.
	@Transient
	public IUser getOwner() {
		return getMobilityLabUser();
	}

	@ManyToOne
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	@Display(name = "Site", orderingHint = 45)
	public Site getSite() {
		return site;
	}

	// Assigning the study is gated by the RULE_ASSIGNMENT_SIMULATES_CREATION rule, the same rule
	// used for studySubject.
	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = Study.class, propertyName = "members")
	@Display(name = "Study", orderingHint = 7)
	@Validator(NotNullValidator.class)
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	@DomainProperty(owner = true)
	public Study getStudy() {
		return this.study;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Display(name = "Role", orderingHint = 40)
	@Association(implementationClass = StudyRole.class, propertyName = "studyMemberships")
	@Validator(RequiredIfUsingSitesValidator.class)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public StudyRole getStudyRole() {
		return studyRole;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = StudySubject.class, propertyName = "studyMemberships")
	@Display(name = "Subject", orderingHint = 50)
	@AssignmentPermission(@Permission(access = AccessLevel.ADMIN, rule = "RULE_ASSIGNMENT_SIMULATES_CREATION"))
	@XmlTransient
	@DomainProperty(owner = true)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public StudySubject getStudySubject() {
		return studySubject;
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	// Methods: Permission
	//
	////////////////////////////////////////////////////////////////////////////////

	public boolean hasPermission(StudyPermission... permissions) {
		// Grants if the role's permission set contains any one of the arguments; with no role, or
		// with no arguments, the result is false. For example, a role holding only A gives true
		// for hasPermission(B, A) and false for hasPermission(B).
		if (studyRole == null) {
			return false;
		}

		for (StudyPermission permission : permissions) {
			if (studyRole.getStudyPermissions().contains(permission)) {
				return true;
			}
		}

		return false;
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	// Methods: Overrides
	//
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean provideDeleted() {
		// A membership counts as deleted when its study or its user is deleted, even if its own
		// state reported by super.provideDeleted() is not deleted.
		if (getStudy() != null && getStudy().provideDeleted()) {
			return true;
		}

		if (getMobilityLabUser() != null && getMobilityLabUser().provideDeleted()) {
			return true;
		}

		return super.provideDeleted();
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	// Methods: Helper
	//
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Checks whether this study membership lacks a user or a study.
	 */
	public boolean provideIsInvalid() {
		// Mirrors the two NotNullValidator properties, user and study, so invalid rows can be
		// found without running validation.
		if (getMobilityLabUser() == null || getStudy() == null) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the study subject if set, otherwise the user, otherwise the
	 * study associated with this study membership.
	 */
	public cc.alcina.framework.common.client.logic.domain.Entity provideLogicalParent() {
		// The priority is subject, then user, then study; the result is null only when all three
		// are unset.
		if (this.getStudySubject() != null) {
			return this.getStudySubject();
		}

		if (this.getMobilityLabUser() != null) {
			return this.getMobilityLabUser();
		}

		return this.getStudy();
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// Methods: Other
	//
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Provides the study instance that corresponds to this study membership.
	 */
	@Override
	public Study provideStudy() {
		return this.getStudy();
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMobilityLabUser(MobilityLabUser user) {
		MobilityLabUser old_user = this.mobilityLabUser;
		this.mobilityLabUser = user;
		propertyChangeSupport().firePropertyChange("mobilityLabUser", old_user, user);
	}

	public void setSite(Site site) {
		Site old_site = this.site;
		this.site = site;
		propertyChangeSupport().firePropertyChange("site", old_site, site);
	}

	public void setStudy(Study study) {
		Study old_study = this.study;
		this.study = study;
		propertyChangeSupport().firePropertyChange("study", old_study, study);
		// This is a reference comparison: assigning the same Study instance again keeps the role,
		// while any other value, null included, clears it on the client. The study change event is
		// fired before the role's own change event.
		if (study != old_study) {
			if (GWT.isClient()) {
				// On the client, clear the study role when the study changes,
				// so the membership doesn't keep a role from another study.
				setStudyRole(null);
			}
		}
	}

	public void setStudyRole(StudyRole studyRole) {
		StudyRole old_studyRole = this.studyRole;
		this.studyRole = studyRole;
		propertyChangeSupport().firePropertyChange("studyRole", old_studyRole, studyRole);
	}

	public void setStudySubject(StudySubject studySubject) {
		StudySubject old_studySubject = this.studySubject;
		this.studySubject = studySubject;
		propertyChangeSupport().firePropertyChange("studySubject", old_studySubject, studySubject);
	}
}
